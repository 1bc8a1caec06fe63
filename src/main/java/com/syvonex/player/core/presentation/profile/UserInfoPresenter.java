/*
 * Keeps a user info view in step with the store's stream of current user info. onAttach subscribes
 * and every emitted model is shown, and onDetach ends the subscription if it is still active.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;

import rx.Subscription;

public class UserInfoPresenter implements Presenter {

  private final UserInfoView view;
  private final ClubRealmStore userUseCase;
  private Subscription subscription;

  public UserInfoPresenter(UserInfoView view, ClubRealmStore userUseCase) {

    this.view = view;
    this.userUseCase = userUseCase;
  }

  @Override
  public void onDetach() {

    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override
  public void onAttach() {
    subscribe();

  }

  private void subscribe() {
    // Each call replaces the stored subscription, so only the latest one is cancelled by onDetach.
    subscription = userUseCase.observeCurrentUserInfo()
            .subscribe(new UserInfoSubscriber(view));
  }

  private class UserInfoSubscriber extends ErrorSubscriber {

    private UserInfoView view;

    public UserInfoSubscriber(UserInfoView view) {
      // The same view serves as the presentation for ErrorSubscriber error handling.
      super(view, "UserPresenter");
      this.view = view;
    }

    @Override
    public void onNext(Object userInfo) {
      handleUserInfo((UserInfoModel) userInfo);
    }

    public void handleUserInfo(UserInfoModel userInfo) {
      view.showUserInfo(userInfo);
    }
  }
}
