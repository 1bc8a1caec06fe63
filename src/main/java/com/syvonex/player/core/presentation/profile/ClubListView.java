/*
 * Club list view: full list, appended page, refresh and load-more indicators, empty state.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.model.Club;

import java.util.List;

public interface ClubListView extends BaseView {
  void showClubs(List<Club> clubs);
  void appendClubs(List<Club> clubs);
  void showRefreshing();
  void showEmpty3();
  void showLoadingMore();
}
