/*
 * Wraps a getApiSupport call as an ApiUseCase built with the io and Android main-thread
 * schedulers, keyed by the version string read from the given ApiHelper when the request is
 * constructed.
 */
package com.syvonex.player.core.remote.fetch;

import com.syvonex.player.core.api.ApiVersionApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;

public class SourceRequest extends ApiUseCase<ApiVersionApi> {
	public final ApiHelper source;
	private final String sourceId;

	public SourceRequest(final ApiHelper source, final ApiVersionApi service) {
		super(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread(), service);
		this.source = source;
		// Read once here, so buildObservable sends the value as it stood at construction time.
		this.sourceId = source.getVersionString();
	}

	@Override
	protected Observable buildObservable() {
		return service.getApiSupport(sourceId);
	}
}
