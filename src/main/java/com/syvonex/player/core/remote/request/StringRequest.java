package com.syvonex.player.core.remote.request;

import com.syvonex.player.core.api.ShareApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.d_2;

public class StringRequest extends ApiUseCase<ShareApi> {
	private final String value;

	public StringRequest(final ShareApi service, final String value) {
		super(rx.f.a_2.a(), rx.a.b.a_2.a(), service);
		this.value = value;
	}

	@Override
	protected d_2 buildObservable() {
		// The value fixed at construction is sent to addShareUsers each time the observable is
		// built.
		return service.addShareUsers(value);
	}
}
