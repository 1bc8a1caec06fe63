/*
 * Runs email login, sign-up, password reset and Facebook login against the user API, then sends
 * the signed-in user to the next screen. Each public entry cancels any running call, records the
 * active flow, and enqueues one Retrofit call. That call's LoginCallback stores the returned
 * access token and starts subscribeToUserUpdates. That step wipes the local Realm store and
 * fetches the user profile; when the profile arrives, handleLoginSuccess sends analytics and
 * routes deep links. Results and errors go back through AuthCallback, and detach drops that
 * callback so later responses are ignored.
 */
package com.syvonex.player.presentation.auth;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.DeepLinkUtils;
import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.RealmRunnable;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.error.ErrorResponseEntity;
import com.syvonex.player.core.api.model.password.reset.ResetPasswordData;
import com.syvonex.player.core.api.model.user.LoginData;
import com.syvonex.player.core.api.model.user.LoginFacebookData;
import com.syvonex.player.core.api.model.user.SignUpData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Provider;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.profile.SaveUserInfoRequest;
import com.syvonex.player.core.util.DeepLinksHelper;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.clubs.ClubsInviteActivity;
import com.syvonex.player.ui.main.NavigationActivity;

import io.realm.Realm;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

import syvonex.socialgoal.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class LoginPresenter {
	public static final String TAG = "a";
	private final ToastProvider toaster;
	private final ServiceLocator appComponent;
	/**
	 * The single in-flight auth call. Each request method replaces it and cancelRequest cancels
	 * it.
	 */
	private Call<UserInfoEntity> loginCall;
	private AuthCallback authCallback;
	/**
	 * The flow now running, read by handleLoginSuccess and by the profile error path.
	 * cancelRequest sets it to null, so each entry point assigns it after cancelling; assigning it
	 * before would lose it.
	 */
	private AuthExecutor executor;
	/**
	 * Sent only with the email login request.
	 */
	private final String clientId;
	private SaveUserInfoRequest subscriber;
	/**
	 * Whether the signed-in account counts as new. With offline mode enabled, a new user is sent
	 * to the connectivity-handling invite intent instead of the main screen.
	 */
	private boolean newUser;
	/**
	 * Target intent built by handleLoginSuccess and handed to AuthCallback; detach clears it.
	 */
	private Intent deepLinkIntent;
	private final ExceptionLogger errorReporter;

	/**
	 * Error sink for the profile subscription: errors become long toasts, and the empty state is
	 * ignored.
	 */
	private BaseView messageListener = new BaseView() {
		@Override
		public void showError(String message) {
			toaster.makeTextToast(message, Toast.LENGTH_LONG,
					1, 0.08f);
		}

		@Override
		public void showEmpty() {
		}
	};


	/**
	 * Handles the result of one auth call. It keeps its own call and executor, captured at enqueue
	 * time, so a response is judged by the flow that started it even if the presenter's executor
	 * changes later.
	 */
	private class LoginCallback implements Callback<UserInfoEntity> {
		private Call<UserInfoEntity> call;
		private AuthExecutor executor;

		LoginCallback(Call<UserInfoEntity> call, AuthExecutor executor) {
			this.executor = executor;
			this.call = call;
		}

		@Override
		public void onResponse(Call<UserInfoEntity> call,
							   Response<UserInfoEntity> response) {
			// After detach there is no one to tell, so the response is dropped without a toast.
			if (authCallback == null) {
				Log.e(TAG, "Can't login. authCallback == null");
				return;
			}

			SyvonexApplicationCore core = SyvonexApplicationCore.getInstance();
			try {
				if (response.isSuccessful()) {
					SyvonexApplication.getInstance2().start();
					UserInfoEntity body = response.body();
					UserInfoModel userInfo = UserInfoMapper.fromServerApi(body);
					// Facebook logins, and accounts whose provider parses as PLAYON, take newness
					// from the response meta; a missing meta means not new. Sign-ups are always
					// new. Other flows keep the value newUser already holds, which email login
					// resets to false.
					if (AuthExecutor.FACEBOOK_LOGIN_EXECUTOR.equals(executor)
							|| Provider.PLAYON.equals(Provider
							.fromString(userInfo.getProvider()))) {
						newUser = body.getMeta() != null
								&& body.getMeta().isNew();
					} else if (AuthExecutor.SIGN_UP_EXECUTOR.equals(executor)) {
						newUser = true;
					}

					// The token is the id of the first included item. An empty list makes get(0)
					// throw, and the catch below turns that into a login error. The token must be
					// stored before subscribeToUserUpdates, which builds its API client from the
					// stored token.
					String id = response.body().getIncluded().get(0).getId();
					SyvonexApplicationCore.getInstance().getComponent().getAuthStorage()
							.setAccessToken(id);

					// Completion is reported, dependencies are rebuilt, then the profile is
					// fetched; screen routing happens later in handleLoginSuccess.
					authCallback.onLoginComplete();
					SyvonexApplicationCore.getInstance().setUpDependencies();
					subscribeToUserUpdates();
				} else {
					// A non-2xx response gets a specific toast from showErrorMessage, followed by
					// a delayed generic application error toast.
					showErrorMessage(response, core);
					authCallback.onLoginError(executor);
					toaster.showDelayed(R.string.application_error,
							Toast.LENGTH_LONG, 1, 0.08f);
				}
			} catch (Exception e) {
				// Any exception from the success path, such as mapping or token storage, is logged
				// and reported as a login error.
				e.printStackTrace();
				errorReporter.logException(e);
				authCallback.onLoginError(executor);
				toaster.showDelayed(R.string.application_error,
						Toast.LENGTH_LONG, 1, 0.08f);
			}
		}

		@Override
		public void onFailure(Call<UserInfoEntity> call, Throwable t) {
			// Runs for network failures and for calls cancelled by cancelRequest. The error
			// callback fires in both cases, but the toast and stack trace are skipped for a
			// cancel, checked on the stored call.
			if (authCallback != null) {
				authCallback.onLoginError(executor);
			}
			if (!this.call.isCanceled()) {
				toaster.showDelayed(R.string.server_error_message,
						Toast.LENGTH_LONG, 0, 0.08f);
				t.printStackTrace();
			}
		}

		/**
		 * Builds a converter from a fresh Retrofit instance to read the error body as
		 * ErrorResponseEntity. An unreadable body yields an empty entity instead of an exception.
		 */
		private ErrorResponseEntity parseErrorBody(Response<?> response) {
			final Converter converter = appComponent.getApiClientFactory()
					.buildRetrofit(appComponent.getApiHelper(), null)
					.responseBodyConverter(ErrorResponseEntity.class,
							new Annotation[0]);
			try {
				return (ErrorResponseEntity) converter.convert(response.errorBody());
			} catch (IOException e) {
				return new ErrorResponseEntity();
			}
		}

		/**
		 * Picks the toast text by status code, starting from the generic server error. 409 uses
		 * the first error's details when they are non-empty. 400 maps by flow, so a password reset
		 * keeps the generic text. 422 means wrong input, and other codes keep the default. The raw
		 * response is then logged as a warning.
		 */
		private void showErrorMessage(Response<UserInfoEntity> response,
				Context context) {
			String message = context.getString(R.string.server_error_message);
			ErrorResponseEntity errorEntity;
			ErrorResponseEntity.ErrorEntity detail;
			errorEntity = parseErrorBody(response);
			switch (response.code()) {
			case 409:
				detail = errorEntity.getErrors().getFirst();
				if (detail != null && detail.getDetails() != null
						&& detail.getDetails().length() > 0) {
					message = detail.getDetails();
				}
				break;
			case 400:
				if (executor.equals(AuthExecutor.FACEBOOK_LOGIN_EXECUTOR)) {
					message = context
							.getString(R.string.error_unsuccessful_login_message);
				} else if (executor.equals(AuthExecutor.LOGIN_EXECUTOR)) {
					message = context
							.getString(R.string.error_invalid_credentials_message);
				} else if (executor.equals(AuthExecutor.SIGN_UP_EXECUTOR)) {
					message = context
							.getString(R.string.error_unsuccessful_signup_message);
				}
				break;
			case 422:
				message = context
						.getString(R.string.error_wrong_input_message);
				break;
			default:
				break;
			}
			toaster.makeTextToast(message, Toast.LENGTH_LONG,
					1, 0.08f);
			Log.w(TAG, response.raw().toString());
		}
	}

	/**
	 * Takes the logger and toaster from the locator and keeps the caller's callback; no request
	 * starts until an entry method is called.
	 */
	public LoginPresenter(AuthCallback authCallback,
						  ServiceLocator appComponent, String clientId) {
		this.appComponent = appComponent;
		this.errorReporter = appComponent.getExceptionLogger();
		this.clientId = clientId;
		this.toaster = appComponent.getToastProvider();
		this.authCallback = authCallback;
	}

	/**
	 * Stops results reaching the screen without cancelling the in-flight call; pending callbacks
	 * then stop at their authCallback null checks.
	 */
	public void detach() {
		authCallback = null;
		deepLinkIntent = null;
	}

	public boolean isNewUser() {
		return newUser;
	}

	/**
	 * Email login is the only entry that resets newUser before the call.
	 */
	public void loginWithEmail(LoginData body) {
		cancelRequest();
		newUser = false;
		executor = AuthExecutor.LOGIN_EXECUTOR;
		requestLogin(body);
	}

	public void signUp(SignUpData body) {
		cancelRequest();
		executor = AuthExecutor.SIGN_UP_EXECUTOR;
		requestSignUp(body);
	}

	public void resetPassword(ResetPasswordData body) {
		cancelRequest();
		executor = AuthExecutor.RESET_PASSWORD;
		requestPasswordReset(body);
	}

	public void loginWithFacebook(LoginFacebookData userData) {
		cancelRequest();
		executor = AuthExecutor.FACEBOOK_LOGIN_EXECUTOR;
		requestFacebookLogin(userData);
	}


	/**
	 * Clears the active flow and cancels the running call, if any. The cancelled call still
	 * reports onLoginError through onFailure when a callback is attached.
	 */
	public void cancelRequest() {
		executor = null;
		if (loginCall != null && !loginCall.isCanceled()) {
			loginCall.cancel();
		}

	}

	/**
	 * Runs when the profile request delivers the user. It clears the old session's database, sends
	 * login analytics, and shows the reset confirmation for a password reset. It then picks the
	 * next screen: a valid deep link is routed by its action; otherwise the main screen opens, or
	 * for new users in offline mode the connectivity intent. Past the null check, every path ends
	 * in exactly one AuthCallback call.
	 */
	private void handleLoginSuccess(UserInfoModel user) {
		if (authCallback == null) {
			Log.e(TAG, "Can't login. authCallback == null");
			return;
		}

		final SyvonexApplicationCore core = SyvonexApplicationCore.getInstance();

		// clear the previous session's local database
		RealmRunnable task = new RealmRunnable(TAG){
			@Override
			protected void perform(Realm realm) {
				// deleteRealm needs this instance closed first, so logout and close come before
				// it.
				RealmDbHelper.INSTANCE.logoutRealm(realm);
				realm.close();
				Log.d("Realm", "Realm closed in:" + TAG + ". Thread:" + Thread.currentThread().getId());
				RealmDbHelper.INSTANCE.deleteRealm();
			}
		};
		task.execute();

		String userRole = user.getRole();
		String provider = user.getProvider();
		MixpanelPropertyBuilder builder = new MixpanelPropertyBuilder(this.errorReporter);
		JSONObject properties = builder.
				putStringOrDefault("UserRole", userRole).
				putStringOrDefault("Provider", provider).
				getProperties();
		// Ties later events to the user id and records the role on the profile. It then flushes so
		// the login event is sent at once instead of waiting in the queue.
		final MixpanelAPI analytics = appComponent.getAnalytics();
		analytics.identify(user.getId());
		analytics.getPeople().identify(user.getId());
		analytics.getPeople().set("Role", user.getRole());
		analytics.track("UserLogin", properties);
		analytics.flush();

		// makeToast can return null, so the toast is shown only when one was created.
		if (AuthExecutor.RESET_PASSWORD.equals(executor)) {
			Toast toast = toaster.makeToast(R.string.login_resetpass_new_password_created,
					0, Toast.LENGTH_SHORT, 0.08f);
			if (toast != null) {
				toast.show();
			}

		}

        // open the stored deep link only if it is valid
        final DeepLinksHelper deepLinksHelper = new DeepLinksHelper(core);
        final String actionInfo = deepLinksHelper.getDeepLinkActionInfo();
        final String deepLinkAction = deepLinksHelper.getDeepLinkAction();

        if (deepLinksHelper.isValidDeepLink(deepLinkAction, actionInfo)) {

			switch (deepLinkAction) {

                // Sharing actions are handed to the caller with the deepLinkIntent field as it
                // stands, since these cases do not assign it, and they return before openScreen.
                case "clipSharing":
					authCallback.openDeepLink(deepLinkAction, actionInfo, deepLinkIntent);
					return;

                case "sharing":
					authCallback.openDeepLink(deepLinkAction, actionInfo, deepLinkIntent);
					return;

                // Compares the club ids in the link with the names of the user's member and admin
                // clubs, preferring server lists over local ones. Example: the link holds clubs A
                // and B and the user is already in A, so B is new and the invite screen opens with
                // [B]. If none are new, the stored link is cleared and the usual screen opens
                // below.
                case "join-to-club":
					// Get user clubIds
					List<String> userClubIds = new LinkedList<>();

					List<SportInfo> userClubs = user.getServerClubs() != null ? user.getServerClubs() : user.getClubs();
					if (userClubs != null) {
						for (SportInfo sport: userClubs){
							userClubIds.add(sport.getName());
						}
					}

					List<SportInfo> userAdminedClubs = user.getServerAdminClubs() != null ? user.getServerAdminClubs() : user.getRealmAdminClubs();
					if (userAdminedClubs != null) {
						for (SportInfo sport: userAdminedClubs){
							userClubIds.add(sport.getName());
						}
					}

					// Get linkIds
                    final List<String> deepLinkClubIds = DeepLinkUtils.INSTANCE.parseClubIds(actionInfo);
                    // Filter new clubIds
                    List<String> newClubIds = DeepLinkUtils.INSTANCE
                            .filterNewClubIds(deepLinkClubIds,userClubIds);

                   // New users in offline mode get the connectivity-handling intent. Otherwise the
                   // main screen intent is used.
                   deepLinkIntent = newUser && new LocalAuthConfig().isOfflineModeEnabled() ?
                            ClubsInviteActivity.handleConnectivity(core) : NavigationActivity.createIntent(core, 0);

                    // Open ClubsInvite screen with new clubIds or Clear deepLink data and openScreen usual way
					if (!newClubIds.isEmpty()) {
						authCallback.openScreenWithLinks(deepLinkIntent, newClubIds);
						return;
					} else {
						Log.e(TAG, " Clear deepLink ");
						deepLinksHelper.clearDeepLink();
					}

					break;

				// An unknown action is logged and falls through to the usual screen choice.
				default:
					Log.i(TAG, "Undefined deepLinkAction = " + deepLinkAction);
					 deepLinkIntent =  newUser &&
                             new LocalAuthConfig().isOfflineModeEnabled() ?
							ClubsInviteActivity.handleConnectivity(core) :
                            NavigationActivity.createIntent(core, 0);
					break;
			}

		} else {
             // no valid deep link: open the main screen
             if (executor.equals(AuthExecutor.RESET_PASSWORD)){
                 // A password reset always goes to the main screen, whatever newUser holds.
                 deepLinkIntent = NavigationActivity.createIntent(core, 0);
             } else {
                 deepLinkIntent =  newUser && new LocalAuthConfig().isOfflineModeEnabled() ?
                         ClubsInviteActivity.handleConnectivity(core) :
                         NavigationActivity.createIntent(core, 0);
             }

		}
		// Reached by every path that did not return early above.
		authCallback.openScreen(deepLinkIntent);
	}


	/**
	 * Builds a UserApi with the access token that LoginCallback stored, empties the local Realm
	 * store in a transaction, then subscribes a SaveUserInfoRequest kept in the subscriber field.
	 * A delivered user goes through onSuccess into handleLoginSuccess. An error goes to
	 * ErrorSubscriber and is then reported as a login error for the current flow.
	 */
	private void subscribeToUserUpdates() {
		ApiHelper rubyHelper = appComponent.getApiHelper();
		AuthStorage apiStorage = appComponent.getAuthStorage();

		final UserApi api = appComponent.getApiClientFactory().createService(rubyHelper, UserApi.class,
				apiStorage.getAccessToken(), GsonHolder.INSTANCE.getGson());

		// wipe all stored objects before loading the new user
		RealmRunnable task = new RealmRunnable(TAG){
			@Override
			protected void perform(Realm realm) {
				realm.executeTransaction(new Realm.Transaction(){
					@Override
					public void execute(Realm realm) {
						realm.deleteAll();
					}
				});
			}
		};
		task.execute();
		subscriber = new SaveUserInfoRequest(api);
		subscriber.subscribe(new ErrorSubscriber<UserInfoModel>(messageListener,
				TAG, appComponent.getErrorProcessor()) {
			@Override
			public void onNext(UserInfoModel user) {
				onSuccess(user);
			}

			@Override
			public void onError(Throwable e) {
				super.onError(e);
				if (authCallback != null) {
					authCallback.onLoginError(executor);
				}
			}

			// Lets the base subscriber handle the value first, then goes on to analytics and
			// screen routing.
			public void onSuccess(UserInfoModel user) {
				super.onNext(user);
				handleLoginSuccess(user);
			}
		});
	}

	/**
	 * Builds a client without an access token and enqueues the email login with the client id; the
	 * callback captures the current executor.
	 */
	private void requestLogin(LoginData body) {
		ApiHelper rubyHelper = appComponent.getApiHelper();
		final UserApi api = appComponent.getApiClientFactory().buildService(rubyHelper, UserApi.class, null,
				GsonHolder.INSTANCE.getGson(), false);

		loginCall = api.login(clientId, body);
		loginCall.enqueue(new LoginCallback(loginCall, executor));
	}

	private void requestFacebookLogin(LoginFacebookData body) {
		ApiHelper rubyHelper = appComponent.getApiHelper();
		final UserApi api = appComponent.getApiClientFactory().buildService(rubyHelper, UserApi.class, null,
				GsonHolder.INSTANCE.getGson(), false);

		loginCall = api.loginWithFacebook(body);
		loginCall.enqueue(new LoginCallback(loginCall, executor));
	}

	/**
	 * Reset builds its service with the last flag true, unlike the two login requests.
	 */
	private void requestPasswordReset(ResetPasswordData body) {
		ApiHelper rubyHelper = appComponent.getApiHelper();
		final UserApi api = appComponent.getApiClientFactory().buildService(rubyHelper, UserApi.class, null,
				GsonHolder.INSTANCE.getGson(), true);

		loginCall = api.resetPassword(body);
		loginCall.enqueue(new LoginCallback(loginCall, executor));
	}

	/**
	 * Sign-up also passes the flag true and passes no Gson instance.
	 */
	private void requestSignUp(SignUpData body) {
		ApiHelper rubyHelper = appComponent.getApiHelper();
		final UserApi api = appComponent.getApiClientFactory().buildService(rubyHelper, UserApi.class, null, null,
				true);

		loginCall = api.signUp(body);
		loginCall.enqueue(new LoginCallback(loginCall, executor));
	}

	/**
	 * Implemented by the screen. It receives the target intent, the invite screen's new club ids,
	 * completion, errors tagged with the flow that failed, and sharing deep links.
	 */
	public interface AuthCallback {

		void openScreen(Intent intent);

		void openScreenWithLinks(Intent intent, List<String> clubIds);

		void onLoginError(AuthExecutor executor);

		void onLoginComplete();

		void openDeepLink(String deepLinkAction, String actionInfo, Intent deepLinkIntent);
	}
}
