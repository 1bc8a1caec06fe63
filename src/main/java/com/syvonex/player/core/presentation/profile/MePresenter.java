/*
 * Loads user info with the stored access token and shows it on a separate MeView. Each onAttach
 * cancels the previous request and starts a new one through a freshly built API. Results go to
 * MeView.showMe, while errors pass through the ErrorSubscriber handling for the base view and then
 * to MeView.showError. onDetach only cancels the pending request.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.profile.SaveUserInfoRequest;
import com.syvonex.player.core.util.SystemUtils;

public class MePresenter implements Presenter {

  public static final String TAG = "c";

  private final ServiceLocator factory;

  private final ApiHelper apiProvider;
  private final BaseView view;

  private MeView meView;

  private SaveUserInfoRequest currentRequest;
  private final String accountId;

  public MePresenter(ServiceLocator commonFactory, BaseView view, MeView meView) {
    SystemUtils.checkNotNull(meView, "MeView can not be null in constructor");

      this.accountId = commonFactory.getAuthStorage().getAccessToken();
      this.view = view;
      this.apiProvider = commonFactory.getApiHelper();
      this.meView = meView;
      this.factory = commonFactory;
  }

  @Override
  public void onDetach() {
    if (currentRequest !=  null) {
      currentRequest.unsubscribe();
    } 
  }

  @Override
  public void onAttach() {
    // Cancelling first keeps at most one request active, so a repeated attach cannot deliver two
    // results.
    if (currentRequest !=  null) {
      currentRequest.unsubscribe();
    }
    final String authToken = accountId;
    final UserApi mUserApi = factory.getApiClientFactory().createApi(apiProvider, UserApi.class, authToken, GsonHolder.INSTANCE.getGson());
    currentRequest = new SaveUserInfoRequest(mUserApi);
    currentRequest.subscribe(new ErrorSubscriber(view, TAG, factory.getErrorProcessor()) {
      @Override
      public void onNext(Object userInfo) {
        handleUserInfo((UserInfoModel) userInfo);
      }

      public void handleUserInfo(final UserInfoModel userInfo) {
        // The item goes to the base subscriber before the view shows it.
        super.onNext(userInfo);
        if (meView != null) {
          meView.showMe(userInfo);
        }
      }

      @Override
      public void onError(Throwable e) {
        // Base error handling runs before the MeView is told, so both the base view and MeView
        // react to a failure.
        super.onError(e);
        if (meView != null) {
          meView.showError();
        }
      }
    });
  }
}
