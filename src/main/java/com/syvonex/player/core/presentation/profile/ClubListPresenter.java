/*
 * Loads a user's clubs as a chain of paged requests and feeds them to a club list view. For the
 * admin role it first pages through the admin club list, then moves to the regular club list once
 * no next link is left or an admin request fails; other roles start on the regular list. Each
 * completed admin request calls loadNextPage, and each completed regular request does so while a
 * next link remains, until finishLoading marks the end. The two lists are kept apart and combined
 * with admin clubs first; in-flight requests are tracked so attach and detach can cancel them.
 */
package com.syvonex.player.core.presentation.profile;

import android.support.annotation.Nullable;
import android.util.Log;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.LoadType;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.e.profile.ClubsAlternateRequest;
import com.syvonex.player.core.e.profile.ClubsRequest;
import com.syvonex.player.core.util.ValidationUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClubListPresenter implements Presenter {

  public static final String TAG = "a";

  private final ServiceLocator factory;

  private final UserRole role;

  private ClubListView view;


  /**
   * Requests still in flight; subscribers remove themselves on completion or error. The
   * copy-on-write list lets cancelRequests iterate a snapshot even if entries are removed
   * meanwhile.
   */
  private List<UseCase> requests = new CopyOnWriteArrayList<>();
  private final ApiHelper apiProvider;

  /**
   * Next-page link from the last handled response; null or blank means the current list has no
   * more pages.
   */
  private String nextPageLink;

  /**
   * Admin and regular clubs are stored apart so combineClubs can put admin clubs before regular
   * ones.
   */
  private List<Club> clubs = new LinkedList<>(),
          adminClubs = new LinkedList<>();

  private String accountId;

  /**
   * Page key of the last accepted LOAD_MORE page; used to drop a repeated page and to keep
   * loadNextPage from requesting the same link twice.
   */
  private String requestedPageLink = "";

  /**
   * nonAdmin true means paging is on the regular club list; reachedEnd true means that list is
   * finished and no further regular request starts.
   */
  private boolean nonAdmin = false,
          reachedEnd = false;

  /**
   * Creation time of the newest subscriber whose response was accepted; null until the first one.
   * reset does not clear it, so it carries across onAttach calls.
   */
  private Long lastRequestTime = null;

  public ClubListPresenter(ClubListView view, ServiceLocator serviceLocator, UserRole role) {
      apiProvider = serviceLocator.getApiHelper();
      // The access token from auth storage is kept and passed as the auth token to every API this
      // presenter creates.
      accountId = serviceLocator.getAuthStorage().getAccessToken();
      this.view = view;
      this.factory = serviceLocator;
      this.role = role;

  }

  @Override
  public void onDetach() {
    cancelRequests();
  }

  /**
   * Builds a new list on each call, so changing it does not alter the stored clubs.
   */
  public List<Club> getClubs() {
    return combineClubs();
  }

  public String getNextPageLink() {
    return nextPageLink;
  }

  @Override
  public void onAttach() {
    // Clears paging state and cancels earlier requests before the first page is asked for, so old
    // responses cannot mix into the new list.
    reset();
    final String authToken = accountId;
    final UserApi mUserApi = factory.getApiClientFactory().createApi(apiProvider, UserApi.class, authToken, GsonHolder.INSTANCE.getGson());
    if (role.equals(UserRole.ADMIN)){
      final ClubsRequest request = new ClubsRequest(mUserApi, 15, 0);
      request.subscribe(new AdminClubsSubscriber(view, request, LoadType.DEFAULT));
      requests.add(request);
    }else {
      nonAdmin = true;
      final ClubsAlternateRequest request = new ClubsAlternateRequest(mUserApi, 15, 0);
      request.subscribe(new ClubsSubscriber(view, request, LoadType.DEFAULT));
      requests.add(request);
    }
  }

  // resets internal fields and cancels pending requests
  private void reset() {
    setNextPageLink(null);
    setRequestedPageLink((String)null);
    nonAdmin = false;
    reachedEnd = false;
    adminClubs.clear();
    clubs.clear();
    // Non-admin roles never page the admin list, so they start with nonAdmin set.
    if (!role.equals(UserRole.ADMIN)){
      nonAdmin = true;
    }

    cancelRequests();
  }

  private class AdminClubsSubscriber extends ErrorSubscriber {

    private final LoadType loadType;
    private final ClubsRequest request;
    private final long requestTime;

    AdminClubsSubscriber(@Nullable BaseView presentation, ClubsRequest request, LoadType loadType) {
      super(presentation, "GetUserClubSubscriber", factory.getErrorProcessor());
      this.requestTime = System.currentTimeMillis();
      this.loadType = loadType;
      this.request = request;
    }

    @Override
    public void onCompleted() {
      super.onCompleted();
      requests.remove(request);
      notifyLoading(loadType);
      // Chains the next admin page, or switches to the regular list when no next link is left.
      loadNextPage();
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      requests.remove(request);
      notifyLoading(loadType);
      // The admin list is abandoned on failure: with nonAdmin set and the link cleared,
      // loadNextPage starts the first regular page if no regular clubs are loaded and the end was
      // not reached.
      nonAdmin = true;
      setNextPageLink(null);
      loadNextPage();
    }

    @Override
    public void onNext(Object response) {
      handleResponse((MappedResponse) response);
    }

    public void handleResponse(final MappedResponse<List<Club>> response) {
      super.onNext(response);

      // Only a response newer than the last accepted one passes. With lastRequestTime 1000, a
      // subscriber created at 1000 is dropped, while one created at 1200 passes and moves
      // lastRequestTime to 1200.
      if (!isStaleRequest(requestTime, loadType)) return;
      // A LOAD_MORE page whose key was already accepted is ignored; a new one is appended to the
      // view alone, while a first page (or one without key) redraws the whole combined list.
      if (request.clubKey != null && loadType == LoadType.LOAD_MORE) {
        if (request.clubKey.equals(requestedPageLink)) return;
        setRequestedPageLink(request.clubKey);
        setNextPageLink(response.links.next);
        view.appendClubs(response.mappedObject);
        adminClubs.addAll(response.mappedObject);
      } else {
        adminClubs.addAll(response.mappedObject);
        setNextPageLink(response.links.next);
        view.showClubs(combineClubs());
      }
    }
  }

  private class ClubsSubscriber extends ErrorSubscriber {

    private final LoadType loadType;
    private final ClubsAlternateRequest request;
    private final long requestTime;

    ClubsSubscriber(@Nullable BaseView presentation, ClubsAlternateRequest request, LoadType loadType) {
      super(presentation, "GetUserClubSubscriber", factory.getErrorProcessor());
      this.requestTime = System.currentTimeMillis();
      this.loadType = loadType;
      this.request = request;
    }

    @Override
    public void onCompleted() {
      super.onCompleted();
      requests.remove(request);
      notifyLoading(loadType);
      // Without a next link the regular list is done; otherwise the next regular page is chained.
      if (!ValidationUtils.isNotBlank(getNextPageLink())) {
        finishLoading();
      } else {
        loadNextPage();
      }
    }

    @Override
    public void onError(Throwable e) {
      super.onError(e);
      requests.remove(request);
      BaseView view = getPresentation();
      if (view != null) {
        view.showEmpty();
      }
      notifyLoading(loadType);
      // finishLoading sets reachedEnd first, so the following loadNextPage starts no further
      // regular-club request.
      finishLoading();
      loadNextPage();
    }

    @Override
    public void onNext(Object response) {
      handleResponse((MappedResponse) response);
    }

    public void handleResponse(final MappedResponse<List<Club>> response) {
      super.onNext(response);

      // Same newness check and page handling as the admin subscriber, but filling the regular club
      // list.
      if (!isStaleRequest(requestTime, loadType)) return;
      if (request.clubKey != null && loadType == LoadType.LOAD_MORE) {
        if (request.clubKey.equals(requestedPageLink)) return;
        setRequestedPageLink(request.clubKey);
        setNextPageLink(response.links.next);
        view.appendClubs(response.mappedObject);
        clubs.addAll(response.mappedObject);
      } else {
        clubs.addAll(response.mappedObject);
        setNextPageLink(response.links.next);
        view.showClubs(combineClubs());
      }
    }
  }

  /**
   * Only PULL_TO_REFRESH and LOAD_MORE reach the view; DEFAULT loads make no call here.
   */
  private void notifyLoading(LoadType type) {
    switch (type) {
      case PULL_TO_REFRESH:
        view.showRefreshing();
        break;
      case LOAD_MORE:
        view.showLoadingMore();
        break;
    }
  }

  /**
   * Returns false for a response not newer than lastRequestTime, re-showing the refresh indicator
   * for a pull-to-refresh; otherwise records the time and returns true, so it must run once per
   * response.
   */
  private boolean isStaleRequest(long currentRequestTime, LoadType type) {
    if (lastRequestTime != null && lastRequestTime >= currentRequestTime) {
      if (type == LoadType.PULL_TO_REFRESH && view != null) {
        view.showRefreshing();
      }
      return false;
    }

    lastRequestTime = currentRequestTime;
    return true;
  }

  private void loadNextPage() {

    final UserApi userApi = factory.getApiClientFactory().createApi(apiProvider, UserApi.class, accountId, GsonHolder.INSTANCE.getGson());

    if (ValidationUtils.isNotBlank(getNextPageLink())) {
      // A next link equal to the page just accepted would reload that same page, so the chain
      // stops here with a log.
      if (requestedPageLink != null && getNextPageLink().equals(requestedPageLink)) {
        Log.e(TAG, "Can't load more right now; nextPageLink = " + getNextPageLink());
        return;
      }
      if (!nonAdmin) {
        final ClubsRequest request = new ClubsRequest(userApi, getNextPageLink());
        request.subscribe(new AdminClubsSubscriber(view, request, LoadType.LOAD_MORE));
        requests.add(request);
      } else {
        if (!reachedEnd) {
          final ClubsAlternateRequest request = new ClubsAlternateRequest(userApi, getNextPageLink());
          request.subscribe(new ClubsSubscriber(view, request, LoadType.LOAD_MORE));
          requests.add(request);
        } else {
          nonAdmin = true;
          setNextPageLink(null);
          finishLoading();
        }
      }
    } else {
      // No next link means admin paging, if any, is over; the regular list's first page is loaded
      // only when nothing from it has arrived and the end was not reached.
      nonAdmin = true;
      if (!reachedEnd && clubs.isEmpty()) {
        final ClubsAlternateRequest request = new ClubsAlternateRequest(userApi, 15, 0);
        request.subscribe(new ClubsSubscriber(view, request, LoadType.DEFAULT));
        requests.add(request);
      } else {
        nonAdmin = true;
        setNextPageLink(null);
        finishLoading();
      }
    }
  }

  private List<Club> combineClubs(){
    List<Club> combinedClubs = new LinkedList<>();
    combinedClubs.addAll(adminClubs);
    combinedClubs.addAll(clubs);
    return combinedClubs;
  }

  private void setRequestedPageLink(String nextPageLink) {
    this.requestedPageLink = nextPageLink;
  }

  /**
   * The empty state is shown only when both lists are empty.
   */
  private void finishLoading() {
    reachedEnd = true;
    if (combineClubs().size() == 0) {
      view.showEmpty3();
    }
  }

  private void cancelRequests() {
    for (UseCase request : requests) {
      request.unsubscribe();
    }
    requests.clear();
  }

  private void setNextPageLink(String link) {
    this.nextPageLink = link;
  }
}
