/*
 * Abstract base for a fragment that shows a vertical RecyclerView feed with pull-to-refresh, an
 * empty-state view and a "powered by" badge that appears once the last content row is fully
 * visible. Subclasses supply loading, the adapter, a tag and header/footer row counts, and the
 * base wires these into the layout manager, swipe-refresh and a ToolbarScrollController.
 * onCreateView registers the fragment with a parent that implements UserContainer or
 * PageChangeHost, and onDestroyView unregisters it, so the two must stay paired. User data comes
 * from the parent container when there is one, otherwise from an attached UserProfilePresenter,
 * and ends up in showUser. Completed layouts call onListScrolled, which refreshes the pager or
 * lets it follow scrolling, depending on generalNavigation and tabIndex.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.profile.UserContainer;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.presentation.profile.UserProfilePresenter;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.presentation.feature.favorite.FavoriteListener;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.ui.AuthConfig;
import com.syvonex.player.ui.BaseFragment;
import com.syvonex.player.ui.LocalAuthConfig;
import com.syvonex.player.ui.PageChangeHost;
import com.syvonex.player.ui.ScrollListener;
import com.syvonex.player.ui.ToolbarProvider;
import com.syvonex.player.ui.ToolbarScrollController;
import com.syvonex.player.ui.feed.fab_behavior.FabVisibilityEvent;
import com.syvonex.player.ui.feed.popup.FeedCardPopupMenu;
import com.syvonex.player.ui.sport.EndlessScrollListener;
import com.syvonex.player.view.DefaultEmptyView;
import com.syvonex.player.view.PredictableLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;

import syvonex.socialgoal.R;

public abstract class BaseFeedListFragment extends BaseFragment implements FavoriteListener, UserInfoView, UserView, ScrollListener {

    @BindView(R.id.main_empty_layout)
    protected DefaultEmptyView emptyLayout;

    @BindView(R.id.list)
    protected RecyclerView recyclerView;

    @BindView(R.id.swipeContainer)
    protected SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.powered_by)
    protected ImageView poweredBy;


    /**
     * Popup menu closed on every page-change callback and on rotation to landscape; the base only
     * dismisses it and never creates it.
     */
    protected FeedCardPopupMenu feedRefresher;

    /**
     * Set by subclasses. The base only disables its loading when the refresh indicator changes and
     * removes it from the list in onDestroyView.
     */
    protected EndlessScrollListener scrollListener;

    protected DefaultEmptyView.EmptyViewConfig emptyState;

    protected AuthConfig featureToggles;

    protected PredictableLinearLayoutManager layoutManager;

    protected AlertDialog dialog;

    protected ToastProvider messenger;

    /**
     * Selects the branch in onListScrolled, where 0 to 3 are handled and any other value is
     * logged, then thrown in non-release builds. It also feeds the empty-view config, so it must
     * be set before onCreateView.
     */
    protected int generalNavigation;

    /**
     * Passed to PageChangeHost.isPageEnabled and to the empty-view config, so it must be set
     * before onCreateView.
     */
    protected int tabIndex;

    private UserContainer userInfoProvider;

    /**
     * Built in onCreateView from the adapter and layout manager; onListScrolled calls it to
     * refresh or to track scrolling.
     */
    private ToolbarScrollController pager;

    private UserProfilePresenter presenter;

    protected ToolbarProvider host;

    private PageChangeHost pageContainer;

    public BaseFeedListFragment() {
        super();
    }

    /*===================================================== PROTECTED METHODS =====================================================*/

    protected abstract void loadData();

    protected abstract RecyclerView.Adapter<?> getFeedAdapter();

    protected abstract String getFeedTag();

    /**
     * Leading non-content rows; updateEmptyState subtracts them and onListScrolled uses them to
     * detect a list with no content.
     */
    protected abstract int getHeaderCount();

    /**
     * Trailing non-content rows; subtracted from the item count when deciding whether the last
     * real row is visible.
     */
    protected abstract int getFooterCount();

    /*===================================================== FRAGMENT METHODS =====================================================*/

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        featureToggles = new LocalAuthConfig();
        // The cast throws ClassCastException if the hosting activity does not implement
        // ToolbarProvider.
        host = (ToolbarProvider) context;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotating to landscape dismisses the popup menu, since showLoading does nothing except
        // dismiss feedRefresher.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLoading();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(createFragmentTag(), "onCreate");

        super.onCreate(savedInstanceState);

        // Created here so that showError and the dismiss in onDestroyView have a provider once the
        // view exists.
        messenger = getCommonFactory().getToastProvider();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Parent fragments should implement UserInfoProvider to support search
        Fragment parent = getParentFragment();
        // In non-release builds, a parent that is not a UserContainer is an error. A fragment with
        // no parent only logs and runs without the container.
        if (parent != null && parent instanceof UserContainer) {
            userInfoProvider = (UserContainer) getParentFragment();
            userInfoProvider.addUserView(this);
        } else if (parent != null && SystemUtils.isNotReleaseBuild("release")) {
            throw new IllegalStateException(createFragmentTag() + " UserInfoProvider == null");
        } else {
            Log.d(createFragmentTag(), "Fragment should implement UserInfoProvider interface for support search");
        }

        // The config depends on navigation, tab and whether getFeedTag returns non-null, so
        // subclasses must have these ready by this point.
        emptyState = DefaultEmptyView.EmptyViewFactory.createConfig(getContext(), generalNavigation, tabIndex, getFeedTag() != null);
        emptyLayout.setConfig(emptyState);

        presenter = new UserProfilePresenter(this);

        // With a container, the user shown comes from its current user, if any. Without one, the
        // presenter is attached and delivers the user through showUserInfo or onUserInfoUpdated.
        if (userInfoProvider != null) {
            User user = userInfoProvider.getCurrentUser();
            if (user != null) {
                showUser(user);
            }
        } else {
            presenter.onAttach();
        }

        layoutManager = new PredictableLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Every finished layout pass calls onListScrolled, so the badge and pager state update
        // after data changes even when no scroll happened.
        layoutManager.setLayoutCompletedListener(new PredictableLinearLayoutManager.OnLayoutCompletedListener() {
            @Override
            public void onLayoutDone() {
                onListScrolled();
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        if (featureToggles.isRegistrationEnabled()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // Example: 22 items with 2 footer rows give a threshold of 20, so the badge
                    // shows once index 19, the last content row, is completely visible.
                    int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                    int threshold = layoutManager.getItemCount() - getFooterCount();

                    boolean lastItemVisible = lastPos >= threshold - 1;

                    int visibility = lastItemVisible ? View.VISIBLE : View.GONE;

                    // Visibility is written only when it differs from the current value.
                    if (poweredBy.getVisibility() != visibility) {
                        poweredBy.setVisibility(visibility);
                    }
                }
            });
        }

        // Built after setLayoutManager because it takes both the layout manager and the subclass
        // adapter.
        pager = new ToolbarScrollController(getFeedAdapter(), layoutManager, host, createFragmentTag());

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture delegates straight to the subclass loader; the base never stops
                // the indicator here.
                loadData();
            }
        });

        Fragment parentFragment = getParentFragment();

        // Page-change registration is optional; without a PageChangeHost, onListScrolled does
        // nothing at all.
        if (parentFragment != null && parentFragment instanceof PageChangeHost) {
            pageContainer = (PageChangeHost) parentFragment;
            pageContainer.addOnPageChangeListener(pageChangeListener);
        }

        return null;
    }

    @Override
    public void onDestroyView() {
        // Only subclasses assign scrollListener, so it may be null here.
        if (scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The reference is dropped even when the dialog was not showing.
        dialog = null;

        // Mirrors the addUserView call in onCreateView.
        if (userInfoProvider != null) {
            userInfoProvider.removeUserView(this);
        } else {
            Log.i(createFragmentTag(), " Can't unregister UserInfoProvider; FeedFragment == null");
        }

        if (presenter != null) {
            presenter.onDetach();
        }

        // Cleared after removal so that onListScrolled stops acting until a new view registers
        // again.
        if (pageContainer != null) {
            pageContainer.removeOnPageChangeListener(pageChangeListener);
            pageContainer = null;
        }

        // Hides any toast still shown by showError.
        messenger.dismiss();

        super.onDestroyView();
    }

    /*===================================================== UserProfileView Interface Methods =====================================================*/

    @Override
    public void onUserInfoUpdated(UserInfoModel model) {
        // The container is refreshed before the new user is shown, so other views it holds can
        // update too.
        if (userInfoProvider != null) {
            userInfoProvider.refresh();
        }
        showUser(UserInfoMapper.fromModel(model));
    }

    @Override
    public void showError(String error) {
        // Null or blank messages are ignored; others appear as a long, horizontally centred toast.
        if (ValidationUtils.isNotBlank(error)) {
            messenger.makeTextToast(error, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL, 0.18f);
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void showUserInfo(UserInfoModel model) {
        showUser(UserInfoMapper.fromModel(model));
    }

    public void startRefresh() {
        // Acts only if the indicator is not already spinning: it posts FabVisibilityEvent(true) on
        // the default EventBus, shows the indicator and disables endless loading.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            EventBus.getDefault().post(new FabVisibilityEvent(true));
            swipeRefreshLayout.setRefreshing(true);
            if(scrollListener != null){
                scrollListener.disableLoading();
            }
        }
    }

    public void showLoading2() {
        // The reverse of startRefresh: acts only while refreshing, and posts the same event and
        // disables loading again when it stops the indicator.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            EventBus.getDefault().post(new FabVisibilityEvent(true));
            swipeRefreshLayout.setRefreshing(false);
            if(scrollListener != null){
                scrollListener.disableLoading();
            }
        }
    }

    /*======================================================= ScrollListener Methods =====================================================*/

    @Override
    public void onListScrolled() {
        // Without a page host nothing is updated, including the badge.
        if (pageContainer != null) {
            final int offset = getFooterCount();
            switch (generalNavigation) {
                case 0:
                case 1:
                case 2: {
                    // Modes 0 to 2 update only when the host reports this tab's page as enabled.
                    if (pageContainer.isPageEnabled(tabIndex)) {
                        final int headerCount = getHeaderCount();
                        // An adapter holding only header and footer rows (for example 1 + 1 = 2
                        // items) has no content, so the pager is refreshed to 0 instead of
                        // following scrolling.
                        if (getFeedAdapter().getItemCount() == headerCount + offset) {
                            pager.refresh(0);
                        } else {
                            pager.onListScrolled();
                        }
                        updatePoweredBy(offset);
                    }
                    break;
                }
                // Mode 3 refreshes the pager to 0 on every call, without the page-enabled check.
                case 3:
                    pager.refresh(0);
                    updatePoweredBy(offset);
                    break;
                default: {
                    Log.e(createFragmentTag(), " Undefined NavigationInterface constant; generalNavigation = " + generalNavigation);
                    if (SystemUtils.isNotReleaseBuild("release")) {
                        throw new IllegalStateException(" Undefined NavigationInterface constant; generalNavigation = " + generalNavigation);
                    }
                }
            }
        }
    }

    /*======================================================= ViewPager.OnPageChangeListener =====================================================*/

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Each of the three callbacks dismisses the popup, so any drag, settle or selection of a
        // page closes it.
        @Override
        public void onPageScrollStateChanged(int state) {
            if (feedRefresher != null) {
                feedRefresher.dismiss();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (feedRefresher != null) {
                feedRefresher.dismiss();
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (feedRefresher != null) {
                feedRefresher.dismiss();
            }
        }
    };

    /*======================================================= PRIVATE METHODS =====================================================*/

    private void showLoading() {
        if (feedRefresher != null) {
            feedRefresher.dismiss();
        }
    }

    /**
     * Same rule as the list's scroll listener, but the badge is forced hidden when registration is
     * disabled.
     */
    private void updatePoweredBy(int offset) {
        boolean lastItemVisible;
        if (featureToggles.isRegistrationEnabled()) {
            int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
            int threshold = layoutManager.getItemCount() - offset;
            lastItemVisible = lastPos >= threshold - 1;
        } else {
            lastItemVisible = false;
        }

        int visibility = lastItemVisible ? View.VISIBLE : View.GONE;

        if (poweredBy.getVisibility() != visibility) {
            poweredBy.setVisibility(visibility);
        }
    }

    protected void updateEmptyState(int count) {
        if (emptyState != null && emptyLayout != null) {
            // The item count minus header rows decides: for example, a count of 1 with 1 header
            // gives 0, so the empty view shows; any content row hides it.
            emptyLayout.setVisibility(count - getHeaderCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
