/*
 * Sends a password-reset email and reports the outcome to a ResetPasswordView. The request data is
 * held in pendingData. onAttach cancels any running request and starts a new one with that data,
 * updateResetData swaps the data without starting a request, and onDetach cancels and drops the
 * view. Success shows the sent screen with the current data; a failure is mapped to a message by
 * its HTTP status.
 */
package com.syvonex.player.presentation.auth;

import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.StringResolver;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.BaseSubscriber;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.usecase.password.SendPasswordResetEmailRequest;

import okhttp3.ResponseBody;

import syvonex.socialgoal.R;

import retrofit2.HttpException;

public class ResetPasswordPresenter implements Presenter {
	private final StringResolver errorTracker;
	public final static String TAG = "c";

	private ResetPasswordView view;
	private final UserApi api;
	private UseCase request;
	private final SchedulerProvider serviceProvider;
	private SendEmailForResetData pendingData;

	public ResetPasswordPresenter(ServiceLocator appComponent,
			ResetPasswordView view, SendEmailForResetData data) {
		this.serviceProvider = appComponent.getSchedulerProvider();
		this.view = view;
		this.pendingData = data;
		errorTracker = appComponent.getStringResolver();
		ApiHelper rubyHelper = appComponent.getApiHelper();
		// The client is built without an access token.
		this.api = appComponent.getApiClientFactory().createService(rubyHelper, UserApi.class, null,
				GsonHolder.INSTANCE.getGson());
	}

	@Override
	public void onDetach() {
		cancelRequest();
		view = null;
	}

	@Override
	public void onAttach() {
		cancelRequest();
		requestReset(pendingData);
	}

	public void cancelRequest() {
		if (request != null) {
			request.unsubscribe();
			request = null;
		}
	}

	/**
	 * The new data is sent only on the next onAttach.
	 */
	public void updateResetData(SendEmailForResetData mResetData) {
		cancelRequest();
		this.pendingData = mResetData;
	}

	/**
	 * Work runs on the io scheduler and results arrive on the main thread. The request is kept so
	 * cancelRequest can unsubscribe it.
	 */
	private void requestReset(SendEmailForResetData body) {
		request = new SendPasswordResetEmailRequest(serviceProvider.io(),
				serviceProvider.mainThread(), api, body);
		request.subscribe(new ResetEmailSubscriber());
	}

	private class ResetEmailSubscriber extends BaseSubscriber<ResponseBody> {
		@Override
		public void onNext(ResponseBody response) {
			onEmailSent(response);
		}

		@Override
		public void onError(Throwable e) {
			handleError(e);
		}

		/**
		 * Shows the sent screen with pendingData as it stands when the response arrives.
		 */
		public void onEmailSent(ResponseBody response) {
			super.onNext(response);
			if (view != null) {
				view.showResetEmailSent(pendingData);
			} else {
				Log.w(TAG, "Can't notify error: SendEmailForResetView == null");
			}
		}
	}

	/**
	 * Starts from the generic server error. HTTP 400 and 422 map to their own messages. Any other
	 * HTTP code is offered to the build config, and if that reports the error handled, nothing is
	 * shown. Non-HTTP errors keep the generic message, so a socket timeout shows the server error
	 * text.
	 */
	private void handleError(Throwable e) {
		Log.w(TAG, e.toString());
		int messageId = R.string.server_error_message;
		if (e instanceof HttpException) {
			int code = ((HttpException) e).code();
			if (code == 400) {
				messageId = R.string.error_unsuccessful_login_message;
			} else if (code == 422) {
				messageId = R.string.error_input_email_not_valid;
			} else if (SyvonexApplicationCore.getInstance().getBuildConfig()
					.handleThrowable(e)) {
				return; // error already handled
			}
		}
		if (view != null) {
			view.showError(errorTracker.resolveString(messageId));
		} else {
			Log.w(TAG,
					"Can't notify error: SendEmailForResetView == null. Message = "
							+ errorTracker.resolveString(messageId));
		}
	}
}
