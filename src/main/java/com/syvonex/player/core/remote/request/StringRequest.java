/*
 * Wraps an addShareUsers call on the share service as an ApiUseCase built with the io and Android
 * main-thread schedulers, sending the one stored string.
 */
package com.syvonex.player.core.remote.request;

import com.syvonex.player.core.api.ShareApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;

public class StringRequest extends ApiUseCase<ShareApi> {
	private final String value;

	public StringRequest(final ShareApi service, final String value) {
		super(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread(), service);
		this.value = value;
	}

	@Override
	protected Observable buildObservable() {
		return service.addShareUsers(value);
	}
}
