/*
 * Fetches a User on attach and shows it on the view. onDetach cancels the request and drops the
 * view, after which onAttach starts nothing.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.profile.UserInfoRequest;
import com.syvonex.player.core.util.SystemUtils;

public class UserProfilePresenter implements Presenter {

  private UserView view;
  private UserInfoRequest subscription;

  public UserProfilePresenter(UserView view) {
    SystemUtils.checkNotNull(view, "View can not be null in constructor");
    this.view = view;
  }

  @Override
  public void onDetach() {
    if (subscription != null) {
      subscription.unsubscribe();
    }
    view = null;
  }

  @Override
  public void onAttach() {
    // Cancels an earlier request so only one result arrives per attach.
    if (subscription != null) {
      subscription.unsubscribe();
    }

    if (view != null) {
      subscription = new UserInfoRequest();
      subscription.subscribe(new UserSubscriber(view));
    }
  }

  /**
   * Static, so it keeps its own view reference taken at creation; clearing the presenter's view
   * does not clear this one.
   */
  static class UserSubscriber extends ErrorSubscriber {


    private UserView view;

    UserSubscriber(UserView view) {
      super(view, "UserSubscriber");
      this.view = view;
    }

    @Override
    public void onNext(Object user) {
      handleUser((User) user);
    }

    public void handleUser(final User user) {
      if (view != null) {
        view.showUser(user);
      }
    }
  }
}
