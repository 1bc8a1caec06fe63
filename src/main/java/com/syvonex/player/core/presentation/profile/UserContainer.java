package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.presentation.model.User;

/**
 * Holds one shared user and pushes refreshes to every registered UserView.
 */
public interface UserContainer {
  /**
   * Returns stored user. (Not named getUser: an Activity implementing this would clash with
   * Context.getUser(), which returns a UserHandle.)
   *
   * @return stored user instance
   */
  User getCurrentUser();

  /**
   * Refreshes stored user and all UserView attached to UserContainer
   */
  void refresh();

  /**
   * Adds UserView to the list of viewers
   */
  void addUserView(UserView userView);

  /**
   * Removes UserView from the list of viewers
   */
  void removeUserView(UserView userView);
}
