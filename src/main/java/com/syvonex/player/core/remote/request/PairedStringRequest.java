/*
 * Wraps a getShareId call on the share service as an ApiUseCase built with the io and Android
 * main-thread schedulers, passing the two stored strings in constructor order.
 */
package com.syvonex.player.core.remote.request;

import com.syvonex.player.core.api.ShareApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;

public class PairedStringRequest extends ApiUseCase<ShareApi> {
	private final String firstValue;
	private final String secondValue;

	public PairedStringRequest(final String firstValue, final String secondValue, final ShareApi service) {
		super(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread(), service);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	@Override
	protected Observable buildObservable() {
		return service.getShareId(firstValue, secondValue);
	}
}
