/*
 * Shows the signed-in user's profile inside the host navigation activity: it takes over that
 * activity's toolbar, tab layout, app bar and floating action button, puts an avatar and name
 * header in the toolbar, and fills a tabbed pager with child pages. User data comes either from
 * the host activity, through the UserContainer callbacks, or from presenters built in onStart over
 * the activity's Realm. Each arrival updates the header and FAB, and a user from the host is also
 * forwarded to the pages registered through addUserView. A new avatar goes from a chooser dialog
 * to the pick or take-photo presenters, then to an upload presenter whose result is saved and
 * reloaded. The selected page and any pending photo file survive recreation through the
 * saved-instance bundle.
 */
package com.syvonex.player.ui.main.user_profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.UpdatePicturePresenter;
import com.syvonex.player.core.presentation.profile.UserContainer;
import com.syvonex.player.core.presentation.profile.UserInfoPresenter;
import com.syvonex.player.core.presentation.profile.UserProfilePresenter;
import com.syvonex.player.core.presentation.profile.UserInfoView;
import com.syvonex.player.core.presentation.profile.UserView;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.util.BitmapUtils;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.TabPagerBinder;
import com.syvonex.player.gcm.ClubPushEvent;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.presentation.avatar.AvatarSelector;
import com.syvonex.player.presentation.avatar.MakePhotoPresenter;
import com.syvonex.player.presentation.avatar.PickPhotoPresenter;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.BaseFragment2;
import com.syvonex.player.ui.ScrollListener;
import com.syvonex.player.ui.Refreshable;
import com.syvonex.player.ui.PageChangeHost;
import com.syvonex.player.ui.feed.FeedPagerAdapter;
import com.syvonex.player.ui.feed.fab_behavior.FabVisibilityEvent;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.SearchActivity;
import com.syvonex.player.ui.splash.AboutActivity;
import com.syvonex.player.ui.sport.ViewUpdater;
import com.syvonex.player.view.CustomTabLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

import syvonex.socialgoal.R;

/**
 * Plays two roles: a UserView that receives the user from the host activity, and a UserContainer
 * that passes that user on to its own child pages.
 */
public class UserProfileFragment extends BaseFragment2 implements PopupMenu.OnMenuItemClickListener, BaseView, MeView,
		UpdatePicturePresenter.PictureUpdateListener, UserContainer, UserInfoView, UserView, Refreshable, PageChangeHost {

	/**
	 * Used as the log tag, in exception-logger messages, and as the fragment tag returned by
	 * createFragmentTag.
	 */
	public static final String TAG = "UserProfileFragment";

	/**
	 * The header views are inflated into the activity's toolbar, not this fragment's layout. They
	 * are nulled in onDestroyView, so every later callback checks them before use.
	 */
	private TextView userName;
	private CircleImageView userAvatar;

	/**
	 * Owned by the host activity and read in onCreateView. When it is null, onStart builds none of
	 * the presenters.
	 */
	private Realm realm;

	/**
	 * Created in onStart and cleared in onDestroyView. onPictureUpdated uses it without a null
	 * check.
	 */
	private ClubRealmStore userInfoRepository;
	private UserInfoPresenter infoPresenter;

	/**
	 * Bound by ButterKnife in onCreateView. The unbinder is handed to the base class.
	 */
	@BindView(R.id.view_pager)
	ViewPager viewPager;
	@BindView(R.id.progress)
	ProgressBar progressBar;

	/**
	 * Created in onCreateView. It is set to null in onDestroyView after its listener is cleared.
	 */
	private FeedPagerAdapter pagerAdapter;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private CustomTabLayout tabLayout;
	private AppBarLayout appBarLayout;
	private FloatingActionButton fab;
	/**
	 * Holds the host activity when it implements UserContainer. This fragment registers itself
	 * there and must unregister in onDestroyView, or the activity would keep it alive.
	 */
	private UserContainer navigationListener;
	private PickPhotoPresenter selectPhotoPresenter;
	private MakePhotoPresenter makePhotoPresenter;

	/**
	 * Created on the first popup opening with the app bar, and stopped and dropped in
	 * onDestroyView.
	 */
	private ViewUpdater scrollBehaviorHandler;
	private AlertDialog logoutDialog;
	/**
	 * Kept so that an open popup can be dismissed when the view is destroyed.
	 */
	private MenuPopupHelper labelMenuHelper;
	private MePresenter userPresenter;
	private UserProfilePresenter headerPresenter;

	private AlertDialog avatarDialog;
	/**
	 * Read back from the bundle in onCreateView before makePhotoPresenter is built, because the
	 * presenter receives it in its constructor.
	 */
	private File avatarImagePath; // in case app gets killed while taking a Photo. We keep reference to PhotoLocation

	/**
	 * Final, so restored state is copied into this instance rather than replacing it.
	 */
	private final UserProfileState state = new UserProfileState();
	/**
	 * Page set passed to FeedPagerAdapter.createAdapter. It comes from the arguments and defaults
	 * to 2, the same value newInstance stores.
	 */
	private int menuPage;

	/**
	 * Connects both photo presenters to this fragment: chosen bitmaps go to the upload path, and
	 * permission and activity requests are made by the fragment so the results come back to its
	 * own callbacks.
	 */
	final AvatarSelector avatarPickerListener = new AvatarSelector() {

		@Override
		public void showAvatar(Bitmap bitmap) {
			handleAvatarBitmap(bitmap);
		}

		@Override
		public void showError(Integer messageId) {
			messageHelper.showToast(messageId.intValue(), 0, 1);
		}

		@Override
		public void requestPermissions(String[] permissions, int requestCode) {
			UserProfileFragment.this.requestPermissions(permissions, requestCode);
		}

		@Override
		public void startActivityForResult(Intent intent, int requestCode) {
			UserProfileFragment.this.startActivityForResult(intent, requestCode);
		}

		@Override
		public void hideSelectionDialog() {

		}
	};
	/**
	 * Last page index reported by the pager, starting at -1. onViewCreated scrolls to it, and
	 * ViewPager clamps a negative item to 0.
	 */
	private int currentPage = -1;
	/**
	 * Null until the host activity or a presenter supplies a user. While it is null,
	 * changeFabState ignores events.
	 */
	private User user;
	/**
	 * Counts popup openings and is checked before the increment. The sixth opening sees 5 and
	 * starts AboutActivity, then resets to 0 and increments to 1, so each later launch needs five
	 * more openings.
	 */
	private int aboutClickCount = 0;
	private ToastProvider messageHelper;

	/**
	 * Weak references let registered pages be collected without unregistering. Cleared entries are
	 * pruned in both notifyUserLoaded and removeUserView.
	 */
	private CopyOnWriteArrayList<WeakReference<UserView>> pageListeners = new CopyOnWriteArrayList<>();
	/**
	 * Binds the tabs to the pager in onCreateView. It is unbound in onDestroyView.
	 */
	private TabPagerBinder tabPagerBinder = new TabPagerBinder();

	/**
	 * Stores page set 2 in the arguments, which onCreate reads back into menuPage.
	 */
	public static UserProfileFragment newInstance() {
		UserProfileFragment fragment = new UserProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("navigation_menu_page", 2);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Parcelable wrapper that holds only the selected pager index. It is saved under the key
	 * "state".
	 */
	private static class UserProfileState implements Parcelable {

		int currentSelectedPage;

		UserProfileState() {
		}

		UserProfileState(Parcel in) {
			currentSelectedPage = in.readInt();
		}

		public static final Creator<UserProfileState> CREATOR = new Creator<UserProfileState>() {
			@Override
			public UserProfileState createFromParcel(Parcel in) {
				return new UserProfileState(in);
			}

			@Override
			public UserProfileState[] newArray(int size) {
				return new UserProfileState[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(currentSelectedPage);
		}

		/**
		 * savedState must be non-null. A bundle without a "state" entry makes getParcelable return
		 * null, and this line then throws NullPointerException.
		 */
		void copyFrom(UserProfileState savedState) {
			this.currentSelectedPage = savedState.currentSelectedPage;
		}

		@Override
		public String toString() {
			return "UserProfileState{" +
					"currentSelectedPage=" + currentSelectedPage +
					'}';
		}
	}

	/**
	 * Installed by onPageSelected when the selected page's fragment does not exist yet, so the
	 * page is notified once the adapter creates it. Every page fragment must implement
	 * ScrollListener, or this throws.
	 */
	private final FeedPagerAdapter.PageFragmentListener fragmentScrollListener = new FeedPagerAdapter.PageFragmentListener() {

		@Override
		public void onFragmentInstantiated(Fragment fragment) {
			if (fragment instanceof ScrollListener) {
				((ScrollListener) fragment).onListScrolled();
			} else {
				throw new IllegalStateException("Implement ScrollBehaviorHandler in your child fragment");
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
		// fragment.
		setHasOptionsMenu(true);
		Bundle arguments = getArguments();
		if (arguments != null) {
			this.menuPage = arguments.getInt("navigation_menu_page", 2);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items already placed by the activity or other fragments, so only
		// the profile menu is shown.
		menu.clear();
		inflater.inflate(R.menu.user_profile_menu, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
		this.messageHelper = getCommonFactory().getToastProvider();
		setUnbinder(ButterKnife.bind(this, view));

		if (savedInstanceState != null) { // Not null only when restoring
			avatarImagePath = (File) savedInstanceState.getSerializable(AVATAR_IMAGE_PATH);
			final UserProfileState savedState = savedInstanceState.getParcelable("state");
			state.copyFrom(savedState);
		}

		// The user may be supplied by the activity; it's not guaranteed to have a non-null value.
		final DownloadingActivity activity = (DownloadingActivity) getActivity();
		// The fragment registers before reading getCurrentUser, so a user that loads later still
		// arrives through showUser. The value read now may be null.
		if (activity instanceof UserContainer) {
			this.navigationListener = (UserContainer) activity;
			this.navigationListener.addUserView(this); // So that we get notified when user loads
			this.user = navigationListener.getCurrentUser();
		}

		// Must come before the page change listener below, which captures this.tabLayout, and
		// before tabLayout.setupWithViewPager.
		setupNavigation(activity);

		// Assigns userAvatar, userName and appBarLayout, but only when the activity has a support
		// action bar.
		setupToolbar(activity);

		pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout) {

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
			                           int positionOffsetPixels) {
				super.onPageScrolled(position, positionOffset, positionOffsetPixels);
				// While dragging, position is the page at the left edge, so currentPage follows
				// the scroll as well as the selection.
				currentPage = position;
			}

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				getExceptionLogger().logMessage(TAG, "onPageSelected -> Position:" + position);
				currentPage = position;
				// For an ADMIN user the FAB is shown again on every page change. Other roles leave
				// it alone.
				if (user != null && UserRole.ADMIN.equals(user.getUserRole())) {
					setFabVisible(true);
				}

				Fragment fragment = pagerAdapter.getFragmentAt(position);
				if (fragment != null) {
					if (fragment instanceof ScrollListener) {
						((ScrollListener) fragment).onListScrolled();
					} else {
						throw new IllegalStateException("Implement ScrollBehaviorHandler in your child fragment");
					}
				}
				else { // Notify the page once its fragment is instantiated
					// The page fragment is not created yet, so the adapter listener calls
					// onListScrolled once it is instantiated.
					pagerAdapter.setListener(fragmentScrollListener);
				}
			}
		};

		// Uses the child fragment manager, so the page fragments are nested in this fragment and
		// follow its lifecycle.
		pagerAdapter = FeedPagerAdapter.createAdapter(getContext(), getChildFragmentManager(), menuPage );
		viewPager.setAdapter(pagerAdapter);
		// Only this listener remains, followed by the one the tab layout adds in
		// setupWithViewPager.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(pageChangeListener);
		tabLayout.setupWithViewPager(this.viewPager);
		tabPagerBinder.bindViewPager(tabLayout, viewPager);

		// May be null. onStart checks it before building any repository or presenter.
		realm = activity.getRealm();

		// Receives the restored photo file so that a capture started before recreation can still
		// be completed.
		makePhotoPresenter = new MakePhotoPresenter(getContext(), getCommonFactory(), avatarPickerListener, avatarImagePath);
		selectPhotoPresenter = new PickPhotoPresenter(getContext(), avatarPickerListener);

		// Runs after the adapter is set so the page index has pages to land on. With a fresh state
		// it selects page 0.
		restoreState(state);

		return view;
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView: ");
		// Removes every listener, including those that child pages added through
		// addOnPageChangeListener.
		viewPager.clearOnPageChangeListeners();
		viewPager.removeOnPageChangeListener(pageChangeListener);

		if (scrollBehaviorHandler != null) {
			scrollBehaviorHandler.stopUpdates();
			scrollBehaviorHandler = null;
		}

		if (navigationListener != null) {
			this.navigationListener.removeUserView(this); // To prevent Memory Leak, unmap this from navigation activity
			this.navigationListener = null;

		}
		tabPagerBinder.unbindViewPager(tabLayout);
		this.userInfoRepository = null;

		// Takes the header out of the shared toolbar. The header fields are then nulled so that
		// late Picasso or presenter callbacks skip it.
		this.resetToolbar();
		this.userAvatar = null;
		this.userName = null;

		if (labelMenuHelper != null) {
			labelMenuHelper.dismiss();
			labelMenuHelper = null;
		}

		// Detached here as well as in onStart, because onStop leaves this presenter attached.
		if (headerPresenter != null) {
			headerPresenter.onDetach();
		}

		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}
		logoutDialog = null;

		// Dropping the listener stops the adapter calling back into a destroyed view.
		pagerAdapter.setListener(null);
		pagerAdapter = null;
		super.onDestroyView();
	}

	/**
	 * Opened by tapping the user name. Each opening also advances the hidden About counter and
	 * starts the app bar updater.
	 */
	public void showPopupMenu(View view) {
		final Context context = new ContextThemeWrapper(getActivity(), R.style.AppTheme_PopUpMenu);
		PopupMenu popup = new PopupMenu(context, view, Gravity.NO_GRAVITY, R.attr.popupMenuStyle,
				R.style.AppTheme_PopUpMenu);
		popup.inflate(R.menu.user_profile_label_menu);
		popup.setOnMenuItemClickListener(this);
		// Shown through MenuPopupHelper so that the item icons are displayed
		MenuBuilder menuBuilder = ((MenuBuilder) popup.getMenu());

		labelMenuHelper =
				new MenuPopupHelper(context, menuBuilder, view, false, R.attr.popupMenuStyle,
						R.style.AppTheme_PopUpMenu);
		// Forcing icons needs the MenuBuilder and MenuPopupHelper, because PopupMenu alone does
		// not show item icons.
		labelMenuHelper.setForceShowIcon(true);

		labelMenuHelper.show();

		if (aboutClickCount >= 5) {
			Context context1 = getContext();
			if (context1 != null) {
				Intent intent = new Intent(context1, AboutActivity.class);
				context1.startActivity(intent);
				aboutClickCount = 0;
			} else {
				Log.e(TAG, " Cant start AboutScreen; Context == null");
			}
		}
		aboutClickCount++;

		// Created lazily because appBarLayout is only known after setupToolbar. It is restarted on
		// every opening.
		if (scrollBehaviorHandler == null) {
			scrollBehaviorHandler = new ViewUpdater(appBarLayout);
		}

		scrollBehaviorHandler.startUpdates();
	}

	@Override
	public void showError() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item.getItemId() == R.id.logout_menu) {
			showLogoutDialog();
		}
		// Returns false even after handling logout.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

			case android.R.id.home:
				// The home button pops the fragment back stack through isReady.
				isReady();
				return true;

			case R.id.search:
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPictureUpdated(UserInfoEntity userInfo) {
		this.messageHelper.showToast(R.string.message_avatar_changed, 0, 1);
		this.getCommonFactory().getAnalytics().track("AvatarChanged");

		UserInfoModel userInfoModel = UserInfoMapper.fromServerApi(userInfo);
		userInfoRepository.saveUserInfo(userInfoModel);
		infoPresenter.onAttach();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (selectPhotoPresenter != null) {
			boolean permissionsHandled = selectPhotoPresenter
					.onRequestPermissionsResult(requestCode, permissions, grantResults);
			if (!permissionsHandled && makePhotoPresenter != null) {
				makePhotoPresenter
						.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState: ");
		// Reads the live pager item, so the saved page is the one on screen, not the last value
		// passed to selectPage.
		state.currentSelectedPage = viewPager.getCurrentItem();

		outState.putParcelable("state", state);

		if (makePhotoPresenter != null) {
			// Refreshes the photo file from the presenter, because a capture may have started
			// since onCreateView. The file is stored only when non-null.
			avatarImagePath = makePhotoPresenter.getPhotoFile();
			if (avatarImagePath != null) {
				outState.putSerializable(AVATAR_IMAGE_PATH, avatarImagePath);
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The registration is paired with unregister in onStop, so changeFabState and
		// userClubsChanged receive events only while the fragment is started.
		org.greenrobot.eventbus.EventBus.getDefault().register(this); // Register for updates

		// Presenters are built only when the activity supplied a realm and the fragment is added.
		// showUserInfo, onPictureUpdated and refresh call these presenters without null checks.
		if (realm != null && isAdded()) {
			userInfoRepository = new ClubRealmStore(realm);
			infoPresenter = new UserInfoPresenter(this, userInfoRepository);
			// Each onStart builds a new header presenter, so the previous one is detached first to
			// avoid two attached at once.
			if (this.headerPresenter != null) {
				this.headerPresenter.onDetach();
			}
			this.headerPresenter = new UserProfilePresenter(this);
			headerPresenter.onAttach();

			userPresenter = new MePresenter(
					getCommonFactory(),
					this,
					this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Only the user and info presenters are detached here. The header presenter stays attached
		// until onStart replaces it or the view is destroyed.
		if (userPresenter != null) {
			userPresenter.onDetach();
		}

		if (this.infoPresenter != null) {
			infoPresenter.onDetach();
		}

		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	@Override
	public void showUserInfo(UserInfoModel userInfo) {
		Log.d(TAG, "showUserInfo: ");
		applyUserInfo(userInfo);
		userPresenter.onAttach();
	}

	@Override
	public void showMe(UserInfoModel clubs) {
		updateUserInfo(clubs);
	}

	@Override
	public void showUser(User user) {
		this.user = user;

		notifyUserLoaded(user);

		// For an ADMIN user this shows the FAB. For other roles it changes nothing.
		changeFabState(new FabVisibilityEvent(true));

		if (userName != null) {
			userName.setText(this.user.getFullName());
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		// With no photo URL, the border is removed and the current image is left in place.
		if (this.user.getPhotoUrl() != null) {
			loadAvatar(this.user);
		} else if (userAvatar != null) {
			userAvatar.setBorderWidth(0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated: " + currentPage);
		if (this.viewPager != null) {
			this.viewPager.setCurrentItem(currentPage, true);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Log.d(TAG, "onViewStateRestored: " + savedInstanceState);
		if (savedInstanceState != null) {
			final UserProfileState savedState = savedInstanceState.getParcelable("state");
			state.copyFrom(savedState);
			restoreState(state);
		}
	}

	@Override
	public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (viewPager != null) {
			this.viewPager.addOnPageChangeListener(listener);
		} else {
			// When SystemUtils.isNotReleaseBuild("release") holds, a missing pager throws. Otherwise
			// it is only logged.
			if (SystemUtils.isNotReleaseBuild("release")) {
				throw new IllegalStateException("Can't add OnPageChangeListener; ViewPager == null ");
			}
			Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
		}
	}

	@Override
	public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		if (viewPager != null) {
			this.viewPager.removeOnPageChangeListener(listener);
		} else {
			Log.e(TAG, "Can't add OnPageChangeListener; ViewPager == null ");
		}
	}

	@Override
	public boolean isReady() {
		getActivity().getSupportFragmentManager().popBackStack();
		return true;
	}

	@Override
	public void refresh() {
		if (navigationListener != null) {
			navigationListener.refresh();
		}
		this.headerPresenter.onAttach();
	}

	/**
	 * Before the view exists, the index goes into state, and restoreState in onCreateView applies
	 * it. For example, selectPage(1) followed by view creation opens page 1.
	 */
	public void selectPage(int i) {
		if (viewPager != null) {
			this.viewPager.setCurrentItem(i, true);
		} else {
			state.currentSelectedPage = i;
		}
	}

	@Override
	public void showError(String message) {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
		messageHelper.showText(message, 1, 0);
	}

	@Override
	public String createFragmentTag() {
		return TAG;
	}

	@Override
	public User getCurrentUser() {
		return this.user;
	}

	@Override
	public void showEmpty() {
	}

	@Override
	public void addUserView(UserView pageReference) {
		pageListeners.add(new WeakReference<>(pageReference));
	}

	@Override
	public void removeUserView(UserView pageReference) {
		// After each removal, i is decremented so the element that shifted into slot i is checked
		// too. Every match and every cleared reference is removed.
		for (int i = 0; i < pageListeners.size(); i++) {
			WeakReference<UserView> reference = pageListeners.get(i);
			UserView pageListener = reference.get();
			if (pageListener != null) {
				if (pageListener.equals(pageReference)) {
					pageListeners.remove(i--);
				}
			}
			else { // Reference is no longer valid..
				pageListeners.remove(i--);
			}
		}
	}

	@Override
	public boolean isPageEnabled(int i) {
		return viewPager != null && this.viewPager.getCurrentItem() == i;
	}

	@org.greenrobot.eventbus.Subscribe
	public void changeFabState(FabVisibilityEvent event) {
		// Without a loaded user there is no role yet, so the event is ignored. Only ADMIN
		// changes the FAB; read-only and demo users leave it as it is.
		if (this.user == null) {
			return;
		}
		switch (this.user.getUserRole()) {
			case ADMIN:
				if (event.getVisible()) {
					setFabVisible(true);
				}
				else {
					setFabVisible(false);
				}
				break;
			case READONLY:
			case DEMO_USER:
				// This user can't change fab state
				break;
			default:
				Log.e(TAG, "Unknown UserRole. userRole = " + this.user.getUserRole());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Context context = getContext();
		if (context == null || selectPhotoPresenter == null || makePhotoPresenter == null || userAvatar == null) {
			Log.e(TAG, " Can't handle photo selection. Objects destroyed;" +
					" context = " + context +
					" selectPhotoPresenter = " + selectPhotoPresenter +
					" makePhotoPresenter = " + makePhotoPresenter +
					" userImage = " + userAvatar);
			return;
		}
		if (!selectPhotoPresenter.onActivityResult(context, requestCode, resultCode, data)) {
			makePhotoPresenter.onActivityResult(context, requestCode, resultCode, data);
		}
	}

	private void setupNavigation(Activity activity) {
		// The host must be a NavigationActivity, or this cast throws. The shared tab layout is
		// made visible for this screen.
		NavigationActivity mainActivity = (NavigationActivity) activity;
		this.tabLayout = mainActivity.getTabLayout();
		this.tabLayout.setVisibility(View.VISIBLE);
		this.fab = mainActivity.getFloatingActionButton(); // Also set fab reference..
	}

	private void resetToolbar() {
		// The toolbar height is restored only when the header is actually present, so calling this
		// twice is harmless.
		NavigationActivity mainActivity = (NavigationActivity) getActivity();
		Toolbar toolbar = mainActivity.getToolbar();
		final View userProfileLayout = toolbar.findViewById(R.id.user_profile_layout);
		if (userProfileLayout != null) {
			toolbar.removeView(userProfileLayout);
			toolbar.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.toolbar_height);
		}
	}

	private void setupToolbar(AppCompatActivity activity) {
		// All setup is inside the action bar check. Without an action bar, the header fields and
		// appBarLayout stay null.
		NavigationActivity mainActivity = (NavigationActivity) activity;
		final ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("");
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			final Toolbar toolbar = mainActivity.getToolbar();
			final AppBarLayout appBarLayout = mainActivity.getAppBarLayout();
			this.appBarLayout = appBarLayout;

			final int userProfileToolbarHeight = getResources().getDimensionPixelSize(R.dimen.user_profile_toolbar_height);
			// The app bar is expanded without animation before the toolbar grows to the taller
			// profile height.
			appBarLayout.setExpanded(true, false);
			toolbar.getLayoutParams().height = userProfileToolbarHeight;

			LayoutInflater inflate = LayoutInflater.from(activity);
			// A header is inflated on each call but added only when the toolbar does not already
			// hold one with this id.
			final View userProfileLayout = inflate.inflate(R.layout.layout_user_profile_toolbar, toolbar, false);
			if (toolbar.findViewById(R.id.user_profile_layout) == null) {
				toolbar.addView(userProfileLayout);
			}
			userAvatar = (CircleImageView) userProfileLayout.findViewById(R.id.user_avatar);
			userName = (TextView) userProfileLayout.findViewById(R.id.user_name);

			final android.support.graphics.drawable.VectorDrawableCompat arrowIcon = UiUtils.getCachedTintedDrawable(getContext(), R.color.action_bar_item_selector,
					R.drawable.icv_create_event_dropdown_arrow);
			if (userName != null) {
				userName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowIcon, null);
			}

			// The layout must contain user_avatar and user_name. Otherwise the click wiring below
			// cannot work, so this fails fast.
			if (userName == null || userAvatar == null) {
				throw new IllegalStateException("Please update your layout.. Views are null where they shouldn't be..");
			}

			userName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPopupMenu(v);
				}
			});
			userAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAvatarDialog();
				}
			});
		}
	}

	private void loadAvatar(User user) {
		// Shows the default avatar while loading. Success removes the border, and failure adds the
		// photo border, but only while the fragment is still added and its resources can be read.
		if (userAvatar != null) {
			Picasso.with(getContext()).load(user.getPhotoUrl())
					.placeholder(R.drawable.default_avatar)
					.into(userAvatar, new com.squareup.picasso.Callback() {

						@Override
						public void onSuccess() { // Remove the border
							if (userAvatar != null) {
								userAvatar.setBorderWidth(0);
							}
						}

						@Override
						public void onError() { // Update border
							if (isAdded()) {
								userAvatar.setBorderWidth(getResources().getDimensionPixelSize(
										R.dimen.user_photo_border_size));
							}
						}
					});
		}
	}

	/**
	 * Reached from showMe, with the same effect as showUserInfo but without attaching
	 * userPresenter again.
	 */
	private void updateUserInfo(final UserInfoModel userInfo) {
		applyUserInfo(userInfo);
	}

	private void restoreState(UserProfileState state) {
		// Moves the pager and selects the matching tab. getTabAt returns null for an index past
		// the last tab, and then no tab is selected.
		Log.d(TAG, "restoreState: " + state);
		this.viewPager
				.setCurrentItem(state.currentSelectedPage);
		TabLayout.Tab tab = tabLayout.getTabAt(state.currentSelectedPage);
		if (tab != null) {
			tab.select();
		}
	}

	private void setFabVisible(final boolean visible) {
		// A runnable is posted only when the requested state differs from the current one, so
		// repeated requests post nothing. The runnables check fab again when they run.
		if (fab != null) {
			if (visible && !fab.isShown()) {
				fab.post(showFabRunnable);
			} else if (!visible && fab.isShown()) {
				fab.post(hideFabRunnable);
			}
		} else {
			Log.w(TAG, "FloatingButton visibility change failed; Fab == null");
		}
	}

	private void handleAvatarBitmap(Bitmap bitmap) {
		// The new bitmap is shown at once with a border, then encoded as base64 JPEG and uploaded.
		// The upload result returns through onPictureUpdated even if the header is already gone.
		Context context = getContext();
		if (userAvatar != null && context != null) {
			userAvatar.setImageBitmap(bitmap);
			userAvatar.setBorderWidth(getResources().getDimensionPixelSize(
					R.dimen.user_photo_border_size));
		}
		String encodedImage = BitmapUtils.toBase64Jpeg(bitmap);
		UpdatePicturePresenter updatePicturePresenter = new UpdatePicturePresenter(getCommonFactory(),
				this, encodedImage, this);
		addPresenter(updatePicturePresenter);
	}

	private void notifyUserLoaded(User user) {
		// Sends the user to each live page and drops cleared references, using the same index
		// step-back as removeUserView.
		for (int i = 0; i < pageListeners.size(); i++) {
			WeakReference<UserView> reference = pageListeners.get(i);
			UserView pageListener = reference.get();
			if (pageListener != null) {
				pageListener.showUser(user);
			}
			else {
				pageListeners.remove(i--);
			}
		}
	}

	/**
	 * Replaces this.user with the mapped model. Unlike showUser, it does not forward the user to
	 * the registered pages.
	 */
	private void applyUserInfo(UserInfoModel userInfo) {
		this.user = UserInfoMapper.fromModel(userInfo);
		changeFabState(new FabVisibilityEvent(true));

		if (userName != null) {
			userName.setText(this.user.getFullName());
		}

		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}

		if (this.user.getPhotoUrl() != null) {
			loadAvatar(this.user);
		} else if (userAvatar != null) {
			userAvatar.setBorderWidth(0);
		}
	}

	void showAvatarDialog() {
		// Any open chooser is dismissed first. Item 0 starts photo selection, and any other item
		// starts the camera.
		if (avatarDialog != null && avatarDialog.isShowing()) {
			avatarDialog.dismiss();
		}
		Context context = getContext();
		if (context != null) {
			avatarDialog = new AlertDialog.Builder(context)
					.setTitle(R.string.change_avatar)
					.setItems(new CharSequence[]{getString(R.string.select_photo), getString(R.string.make_photo)},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == 0) {
										addPresenter(selectPhotoPresenter);
									} else {
										addPresenter(makePhotoPresenter);
									}
								}
							})
					.show();
		}
	}

	void showLogoutDialog() {
		// Confirming logs out through the application instance. The dialog is kept so
		// onDestroyView can dismiss it.
		logoutDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog)
				.setTitle(R.string.label_log_out)
				.setMessage(R.string.user_profile_confirmation_message)
				.setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SyvonexApplication.getInstance2().logOut((String) null);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		logoutDialog.show();
	}

	@org.greenrobot.eventbus.Subscribe
	public void userClubsChanged(ClubPushEvent event) {
		Log.d(TAG, "userClubsChanged: " + event);
	}

	/**
	 * Bundle key for the pending photo file, shared by onCreateView and onSaveInstanceState.
	 */
	private static final String AVATAR_IMAGE_PATH = "bundle_avatar_image_path";
	/**
	 * Kept as fields so that setFabVisible posts the same two runnables each time.
	 */
	private Runnable showFabRunnable = new Runnable() {

		@Override
		public void run() {
			if (fab != null) {
				fab.show();
			}
		}
	};
	private Runnable hideFabRunnable = new Runnable() {

		@Override
		public void run() {
			if (fab != null) {
				fab.hide();
			}
		}
	};
}
