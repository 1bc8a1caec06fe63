/*
 * Shows one tab of an event feed as a sectioned RecyclerView list and turns the user's taps on
 * event cards and their popup menus into presenter calls. onCreate reads the navigation page, tab
 * index, exclusion and search word from the arguments. onCreateView builds the sections for that
 * page and tab, the adapter and the download presenter. onStart then chooses the list presenter: a
 * search presenter on navigation page 3, a paged presenter otherwise. The presenters call back
 * into the view methods (showEvents, updateData, showData, showUser, showTeams and the rest),
 * which update the shared sections list, favorite flags and teamsById map that the adapter
 * renders. onCreateView must run before onStart, because the presenters built there need the event
 * repository and the sections it sets up.
 */
package com.syvonex.player.ui.feed;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.liulishuo.filedownloader.FileDownloader;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.DeepLinkUtils;
import com.syvonex.player.auth.EventSportValidator;
import com.syvonex.player.core.analytics.MixpanelHelper;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.EventLabelMapper;
import com.syvonex.player.core.database.RealmDbHelper;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.presentation.event.ErrorListener;
import com.syvonex.player.core.presentation.event.UpdateEventPresenter;
import com.syvonex.player.core.presentation.events.DeleteEventPresenter;
import com.syvonex.player.core.presentation.events.EventsPresenter;
import com.syvonex.player.core.presentation.events.EventsPresenter2;
import com.syvonex.player.core.presentation.events.EventsPresenter3;
import com.syvonex.player.core.presentation.events.EventsPresenterContract;
import com.syvonex.player.core.presentation.events.EventsView;
import com.syvonex.player.core.presentation.events.EventsView2;
import com.syvonex.player.core.presentation.events.SearchListener;
import com.syvonex.player.core.presentation.events.StartEventPresenter;
import com.syvonex.player.core.presentation.events.ViewStateHolder;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.mapper.UserInfoMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.core.presentation.panorama.EventPresenter;
import com.syvonex.player.core.presentation.panorama.EventView;
import com.syvonex.player.core.presentation.panorama.PresentationEventHandler;
import com.syvonex.player.core.presentation.panorama.RemoteSourceSelector;
import com.syvonex.player.core.presentation.download.PreRollDownloader;
import com.syvonex.player.core.presentation.download.EventActionListener;
import com.syvonex.player.core.presentation.download.EventDownloader;
import com.syvonex.player.core.presentation.feature.favorite.FavoritePresenter;
import com.syvonex.player.core.presentation.message.MessageView;
import com.syvonex.player.core.presentation.message.ScoreboardPresenter;
import com.syvonex.player.core.presentation.share.GetShareIdPresenter;
import com.syvonex.player.core.presentation.teameditor.TeamsPresenter;
import com.syvonex.player.core.presentation.teameditor.TeamsView;
import com.syvonex.player.core.util.DownloadPathHelper;
import com.syvonex.player.core.util.SharedPrefsSettings;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.presentation.download.DownloadViewRegistry;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.c.RealmClipStoreProvider;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.createEvent.CreateEventActivity;
import com.syvonex.player.ui.event.EventActivity;
import com.syvonex.player.ui.feed.fab_behavior.FabVisibilityEvent;
import com.syvonex.player.ui.feed.popup.FeedCardPopupMenu;
import com.syvonex.player.ui.main.NavigationActivity;
import com.syvonex.player.ui.search.ClubsSearchListener;
import com.syvonex.player.view.DefaultEmptyView;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

import syvonex.socialgoal.R;

/**
 * Implements several presenter view interfaces, so each presenter created here can take this
 * fragment as its view and call back into the matching show or hide method.
 */
public class EventsListFragment extends BaseFeedListFragment implements EventActionListener,
        EventView, EventsView, EventsView2<EventLabel>, SearchListener, StartEventPresenter.StartEventView, MessageView, com.syvonex.player.core.presentation.share.EventView, TeamsView {

    /**
     * Used both as the log tag and as the fragment tag returned by createFragmentTag.
     */
    public static final String TAG = "EventsListFragment";

    /**
     * Replaced by rebuildPresenter or createSearchPresenter, and both detach the previous instance
     * first. It is null until the first onStart, so methods that use it without a null check rely
     * on being called after onStart.
     */
    private EventsPresenterContract listPresenter;
    /**
     * Created in onStart and detached in onDestroyView. showEvents and showSuggestions call it
     * without a null check.
     */
    private TeamsPresenter teamPresenter;

    @BindView(R.id.main_empty_layout)
    DefaultEmptyView emptyLayout;
    @BindView(R.id.powered_by)
    ImageView poweredBy;
    @BindView(R.id.list)
    RecyclerView recyclerView;
    @BindView(R.id.swipeContainer)
    SwipeRefreshLayout swipeRefreshLayout;

    private Realm realm;
    private EventPresenter editEventPresenter;
    private ScoreboardPresenter reminderPresenter;
    private EventDownloader downloadPresenter;
    /**
     * This list instance is handed to the adapter, so adding sections or changing their loading
     * flags here changes what the adapter shows. onCreateView clears and refills it rather than
     * replacing it, so the instance stays the same across view recreations.
     */
    private final List<EventListHolder> sections = new ArrayList<>();
    private EventLabelListener eventLabelListener;
    /**
     * Created in onAttach and cleared in onDetach. The adapter built in onCreateView or showEvents
     * receives whichever instance is current at that moment.
     */
    private EventRecyclerViewAdapter.EventActionListener itemClickListener;
    private DownloadViewRegistry activityCallback;
    private EventRecyclerViewAdapter adapter;
    /**
     * Set only by newInstanceWithExclusion. When non-null, showEvents drops the one event whose id
     * and play mode both match, and getFeedTag returns it.
     */
    private String excludeEventId = null;
    private String excludeEventMode;
    /**
     * Filled by the parent search holder in onStart, or an empty LinkedHashMap when there is no
     * holder. The same map is passed to the search, delete and favorite presenters, and
     * onEventClicked reads it to open search results.
     */
    private Map<EventLabel, List<Event>> eventsByLabel;
    private DeleteEventPresenter deleteEventPresenter;
    private StartEventPresenter startEventPresenter;
    private EventCache eventRepository;
    private FavoritePresenter downloadsPresenter;
    /**
     * Replaced on every showUser call. The popup menu checks it to decide whether the club-admin
     * actions (share, start now, scoreboard) appear.
     */
    private List<Club> adminClubs = new ArrayList<>();
    /**
     * Never null after showUser, which falls back to an empty list. It drives the favorite flag in
     * showUser, showEvents and showEventMenu.
     */
    private List<String> favoriteEventIds = new ArrayList<>();
    private ClubRealmStore eventsDataSource;
    private RealmClipStoreProvider realmProvider;
    private Club club;
    private ClubsSearchListener searchHolder;

    /**
     * The adapter receives this map in its constructor. showTeams fills it, and
     * EventCache.resolveTeams reads it before an event is opened or edited.
     */
    private HashMap<String, Team> teamsById = new HashMap<>();

    private String searchWord;
    /**
     * Maps each tab index to the last query used on that tab. It comes from the search holder in
     * onStart and stays null when there is no holder, which is why openEvent checks for null.
     */
    private SparseArray<String> searchWords;


    /**
     * The Realm provider built from the shared Realm configuration is only used by the
     * TeamsPresenter created in onStart.
     */
    public EventsListFragment() {
        realmProvider = new RealmClipStoreProvider(RealmDbHelper.INSTANCE.getRealmConfig(),
                "Realm");
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment that leaves out the given event.
     *
     * @return A new instance of fragment EventsListFragment.
     */
    public static EventsListFragment newInstanceWithExclusion(int position,
                                                              int generalNavigation,
                                                              String excludeEventId,
                                                              String excludeMode,
                                                              String searchWord) {
        // The exclusion keys are written only when an id is given, so onCreate then reads null for
        // both. The search word is written even when it is null.
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        if (excludeEventId != null) {
            args.putString("exclude_event_id", excludeEventId);
            args.putString("exclude_event_mode", excludeMode);
        }
        args.putInt("extra_feed_navigation", generalNavigation);
        args.putInt("index", position);
        args.putString("extra_search_word", searchWord);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param position Screen position.
     * @return A new instance of fragment EventsListFragment.
     */
    public static EventsListFragment newInstance(int position, int generalNavigation) {
        // No exclusion or search word is stored, so onCreate leaves excludeEventId,
        // excludeEventMode and searchWord null for this instance.
        EventsListFragment fragment = new EventsListFragment();
        Bundle args = new Bundle();
        args.putInt("extra_feed_navigation", generalNavigation);
        args.putInt("index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void loadData() {
        // Reloads every label of the current presenter. This needs onStart to have created
        // listPresenter.
        listPresenter.refreshAll();
    }

    @Override
    protected String getFeedTag() {
        return excludeEventId;
    }

    @Override
    protected int getFooterCount() {
        // Returns 0 until the adapter exists, so callers may use it before onCreateView.
        return adapter == null ? 0 : adapter.getFooterCount();
    }

    @Override
    protected RecyclerView.Adapter<?> getFeedAdapter() {
        return adapter;
    }

    @Override
    protected int getHeaderCount() {
        // Adds up the extra item count of every section. When the first section is
        // DOWNLOAD_FAVORITE, the adapter's footer count is added as well. For example, one
        // favorite section with extraItemCount 0 and one footer gives 1. The method needs at least
        // one section (it reads get(0)), and in the favorite branch it needs a non-null adapter.
        int headerCount = 0;
        for (EventListHolder section : sections) {
            headerCount += section.extraItemCount;
        }
        if (EventLabel.DOWNLOAD_FAVORITE.equals(sections.get(0).getLabel())) {
            headerCount += adapter.getFooterCount();
            // The favorite branch assumes a single section. In builds whose base URL is not a
            // release one, a second section makes this throw instead of returning a count that
            // would be wrong.
            if (sections.size() > 1) {
                boolean debugApiMode = SystemUtils.isNotReleaseBuild(SyvonexApplication.getInstance2().getBaseUrl());
                if (debugApiMode) {
                    throw new IllegalStateException("Method not designed for case when we have more" +
                            " than one ListObject in list. Thanks in advance!!!");
                }
            }
        }
        return headerCount;
    }

    @Override
    public boolean onViewStateChanged(ViewStateHolder stateHolder) {
        // A collapsed view state switches back to the paged EventsPresenter2, unless that
        // presenter is already active. Any other state switches to the search presenter with no
        // query word and needQuery true, unless EventsPresenter3 is already active.
        if (stateHolder.state == ViewStateHolder.State.VIEW_COLLAPSED) {
            if (!(this.listPresenter instanceof EventsPresenter2)) {
                rebuildPresenter();
                // rebuildPresenter only builds the presenter and its scroll listener, so attaching
                // it is left to the caller, as onStart also does.
                listPresenter.onAttach();
            }
        } else {
            if (!(this.listPresenter instanceof EventsPresenter3)) {
                createSearchPresenter(eventsByLabel, null, true);
            }

        }
        return true;
    }

    @Override
    public void showUserInfo(UserInfoModel userInfo) {
        // Converts the stored user model and reuses showUser, so favorite flags and admin clubs
        // are refreshed in one place.
        showUser(UserInfoMapper.fromModel(userInfo));
    }

    @Override
    public void onEventDownloadStarted(final Event event) {
        // Clears the downloaded flag on the passed event before redrawing its row.
        // getEventPosition returns -1 when the adapter does not list that unique id, and in that
        // case only a warning is logged.
        event.setDownloaded(false);

        if (adapter != null) {
            int position = adapter.getEventPosition(event.getUniqueId());
            if (position != -1) {
                adapter.notifyItemChanged(position);
            } else {
                Log.w(TAG, "Can't update UI; Undefined element id");
            }
        } else {
            Log.w(TAG, "Can't update UI; Adapter == null");
        }
    }

    @Override
    public void onEventDownloadFinished(final Event event) {
        // Unlike the start callback, this one leaves the event's downloaded flag alone and only
        // redraws the matching row.
        Log.d(TAG, "downloadVideoStarted: " + event.getUniqueId());
        if (adapter != null) {
            int position = adapter.getEventPosition(event.getUniqueId());
            if (position != -1) {
                adapter.notifyItemChanged(position);
            } else {
                Log.w(TAG, "Can't update UI; Undefined element id");
            }
        } else {
            Log.w(TAG, "Can't update UI; Adapter == null");
        }
    }

    @Override
    public String createFragmentTag() {
        return TAG;
    }

    @Override
    public void showData(EventLabel type) {
        Log.d(TAG, "hideLoading");

        // Every section whose label equals the type gets its loading flag cleared, not just the
        // first one that matches.
        for (EventListHolder section : sections) {
            if (section.getLabel().equals(type)) {
                section.setLoading(false);

                if (recyclerView != null) {
                    // The change notification is posted to the view's message queue, so it runs
                    // after this call returns. It redraws the last adapter position, clamped to 0
                    // for an empty adapter: with 5 items it redraws 4, with 0 items it redraws 0.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyItemChanged(adapter.getItemCount() - 1 < 0 ? 0 : adapter.getItemCount() - 1);
                            }
                        }
                    });
                }
            }
        }
        // eventLabelListener must already exist. It is created with the list presenter in onStart.
        eventLabelListener.disableLoading();
    }

    @Override
    public void showLoading2() {
        // The floating action button event and the end of the swipe spinner are both skipped when
        // the view is not bound, for example after onDestroyView.
        if (swipeRefreshLayout != null) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new FabVisibilityEvent(true));
            swipeRefreshLayout.setRefreshing(false);
        }
        if (eventLabelListener != null) {
            eventLabelListener.disableLoading();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement DownloadViewRegistry, otherwise this cast throws
        // ClassCastException. The reference is later given to the adapter as its download tracker.
        activityCallback = (DownloadViewRegistry) context;

        itemClickListener = new EventRecyclerViewAdapter.EventActionListener() {
            @Override
            public void onShareToWhatsAppClicked(Event item) {
                messenger.showText("WhatsApp clicked", 0, 0);
            }

            @Override
            public void onShareClicked(Event item) {
                messenger.showText("Facebook clicked " + item.getName(), 0, 0);
            }

            @Override
            public void onMoreOptionsClicked(View v, final Event event) {
                // Opens the per-event popup menu anchored to the tapped view.
                showEventMenu(v, event);
            }

            @Override
            public void onEventClicked(Event event) {
                // There are three outcomes. A team-video event that needs its scoreboard edited
                // and belongs to one of the user's admin clubs opens the scoreboard dialog. A
                // downloaded video opens only when no download is recorded for it. Any other event
                // needs a stream URL or must be a clip.
                boolean remoteClubEvent = EventCache.isRemoteClubEvent(adminClubs, event);
                if (EventCache.isTeamVideoLabel(event.getEventLabel()) && Event.shouldShowEditDialog(event) && remoteClubEvent) {
                    showEditScoreboard(event, true);
                } else if (event.getEventLabel() == EventLabel.DOWNLOADED_VIDEOS) {
                    DownloadingActivity activity = (DownloadingActivity) getActivity();
                    EventCache eventCache = new EventCache(activity.getRealm());
                    // The local record key combines the DOWNLOADED_VIDEOS label, the event id and
                    // the play mode derived from the event's download type. Two downloads of the
                    // same event in different modes therefore have different keys.
                    EventModel eventRealm = eventCache.findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS, event.getUniqueId(), DownloadPathHelper.INSTANCE.playModeFromType(event.getDownloadType())));
                    // A missing record or a download id of 0 lets the event open. A nonzero id
                    // shows the wait-till-download-finished toast instead.
                    if (eventRealm == null || eventRealm.getDownloadId() == 0) {
                        openEvent(event);
                    } else {
                        messenger.showToast(R.string.wait_till_download_finished, 0, 1);
                    }
                } else {
                    boolean hasDownloadUrl = hasDownloadUrl(event) || EventCache.isClipEvent(event);
                    if (!hasDownloadUrl) {
                        messenger.showToast(R.string.error_event_is_not_available, 1, 0);
                    } else {
                        // A team-video event is reloaded from Realm by its id and label, so the
                        // screen opens with the stored copy merged with remote data rather than
                        // the card's copy.
                        if (EventCache.isTeamVideoEvent(event)) {
                            DownloadingActivity activity = (DownloadingActivity) getActivity();
                            EventCache eventCache = new EventCache(activity.getRealm());
                            RealmResults<EventModel> eventRealmResults = eventCache.queryByIdForLabel(event.getUniqueId(), event.getEventLabel());
                            // Exactly one stored row is expected. Zero rows open the tapped event
                            // only when the search presenter is active and the event is in
                            // eventsByLabel under its own label. Two or more rows are only logged.
                            if (eventRealmResults.size() == 1) {
                                Event model = EventMapper.INSTANCE.fromModel(eventRealmResults.get(0));
                                eventCache.mergeRemoteWithLocal(model);
                                if (model != null) {
                                    openEvent(model);
                                } else {
                                    Crashlytics.logException(new IllegalStateException("Event should be not null; " + event.toString()));
                                }
                            } else if (eventRealmResults.size() == 0) {
                                if (listPresenter instanceof EventsPresenter3 && eventsByLabel.containsKey(event.getEventLabel()) && eventsByLabel.get(event.getEventLabel()).contains(event)) {
                                    openEvent(event);
                                } else {
                                    Log.e(TAG, "Realm is in incorrect state");
                                }
                            } else {
                                Log.e(TAG, "Realm is in incorrect state");
                            }
                        } else {
                            openEvent(event);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Entering landscape closes any open popup menu (feedRefresher). The configuration change
        // itself is handled by the superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dismissBottomSheet();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Missing arguments leave generalNavigation and tabIndex unchanged. When arguments are
        // present, absent keys default to -1 for the ints and null for the strings and the club.
        Bundle bundle = getArguments();
        if (bundle != null) {
            excludeEventId = bundle.getString("exclude_event_id", null);
            excludeEventMode = bundle.getString("exclude_event_mode", null);
            generalNavigation = bundle.getInt("extra_feed_navigation", -1);
            tabIndex = bundle.getInt("index", -1);
            searchWord = bundle.getString("extra_search_word", null);
            club = bundle.getParcelable("extra_club");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);
        // The binder returned by ButterKnife is handed to the superclass through setUnbinder, so
        // the bound views belong to this view's lifetime.
        setUnbinder(ButterKnife.bind(this, view));

        // Registers for bus events such as onUpdateDownload. Each registration here is matched by
        // the unregister call in onDestroyView, which keeps the two calls paired across view
        // recreations.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // The host must be a DownloadingActivity. Its Realm instance is shared by every repository
        // this fragment creates.
        DownloadingActivity activity = (DownloadingActivity) getActivity();
        realm = activity.getRealm();

        Fragment fragment = getParentFragment();
        // Search support is optional. Without a parent ClubsSearchListener, onStart uses an empty
        // eventsByLabel map and no query words.
        if (fragment != null && fragment instanceof ClubsSearchListener) {
            searchHolder = (ClubsSearchListener) getParentFragment();
        } else {
            Log.d(TAG, "Fragment should implement EventsSearchHolder interface for support search");
        }

        // The fragment instance, and with it this list, can outlive its view, so old sections are
        // removed before the list is rebuilt.
        sections.clear();
        eventRepository = new EventCache(realm);

        // A tab index of 0 or more picks sections from the navigation-page and tab table in
        // createSections.
        if (tabIndex >= 0) {
            sections.addAll(createSections(generalNavigation, tabIndex));
        } else if (club != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(club.getName());
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            ArrayList<Event> events = new ArrayList<>();

            recyclerView.setVisibility(View.VISIBLE);

            if (ClubStatus.JOINED.equals(club.getStatus())) {
                EventListHolder featuredEventListHolder = new EventListHolder(events, EventLabel.UPCOMING);
                sections.add(featuredEventListHolder);
                EventListHolder upcomingEventListHolder = new EventListHolder(events, EventLabel.MY_TEAM);
                sections.add(upcomingEventListHolder);
            } else {
                EventListHolder liveGamesListHolder = new EventListHolder(events, EventLabel.DISCOVER_LIVE_GAMES);
                sections.add(liveGamesListHolder);
                EventListHolder moreVideosListHolder = new EventListHolder(events, EventLabel.MORE_VIDEOS);
                sections.add(moreVideosListHolder);
            }
            throw new IllegalStateException("Redesign app_v2; Feature not implemented should implement events list for specific club");
        }

        // A recreated view reuses the existing adapter. It is given the refilled sections and
        // attached to the new RecyclerView, because the new RecyclerView starts with no adapter.
        if (adapter == null) {

            // The shared sections list and teamsById map are passed in, and the adapter also gets
            // the click listener created in onAttach.
            adapter = new EventRecyclerViewAdapter(
                    getActivity(),
                    itemClickListener,
                    sections,
                    featureToggles.isRegistrationEnabled(),
                    teamsById,
                    featureToggles.isRegistrationEnabled()
            );
            // Gives the adapter the activity-level download tracker obtained in onAttach.
            adapter.setDownloadTracker(activityCallback);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setSections(sections);
            recyclerView.setAdapter(adapter);
        }

        // The favorite presenter built in onStart uses this club store.
        eventsDataSource = new ClubRealmStore(realm);

        super.onCreateView(inflater, container, savedInstanceState);

        SharedPrefsSettings prefs = SharedPrefsSettings.create(getActivity());

        final Context context = getContext();
        PreRollDownloader.NotificationProvider notificationProvider;
        if (context != null) {
            // The notification built here opens NavigationActivity with CLEAR_TOP and SINGLE_TOP.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code 0,
            // so the newest one is used.
            notificationProvider = new PreRollDownloader.NotificationProvider() {

                @Override
                public Notification provideNotification() {
                    Intent resultIntent = new Intent(context, NavigationActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    final PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                    Notification.Builder builder = new Notification.Builder(context)
                            .setContentTitle(SyvonexApplication.getInstance2().getServerUrl())
                            .setContentText(context.getString(R.string.notification_message_downloading))
                            .setSmallIcon(R.drawable.download_icon)
                            .setContentIntent(pIntent);
                    return builder.build();
                }
            };
        } else {
            // With no context the provider stays null, and the download presenter is built without
            // a notification source.
            Log.e(TAG, " Can't create NotificationGenerator; Context == null");
            notificationProvider = null;
        }
        // The download presenter is passed this fragment as its view and is given this fragment
        // again as its listener. onDestroyView clears the listener so no callbacks reach a
        // destroyed view.
        downloadPresenter = new EventDownloader(getCommonFactory(), this, realm, prefs, null, notificationProvider);
        downloadPresenter.setListener(this);

        return view;
    }

    @Override
    public void showEventDetails(final Event deletedEvent) {
        // A ready-to-play event gets the ended-successfully text, any other event gets the deleted
        // text. The list is then reloaded from cache.
        String message = EventCache.isReadyToPlay(deletedEvent) ? getString(R.string.create_event_event_ended_successfully) : getString(R.string.event_successfully_deleted_part1);
        messenger.makeTextToast(message, 0, 0, 0.18F);

        // Navigation page 2, tab 1 holds the single DOWNLOAD_FAVORITE section (see
        // createSections), so that label is reloaded instead of the event's own label.
        if (generalNavigation == 2 && tabIndex == 1) {
            listPresenter.loadLabelFromCache(EventLabel.DOWNLOAD_FAVORITE);
        } else {
            listPresenter.loadLabelFromCache(deletedEvent.getEventLabel());
        }
    }

    @Override
    public void showEvent(Event event, EventLabel label) {
        // Same as showEventDetails, but the label to reload comes from the caller rather than from
        // the event.
        String message = EventCache.isReadyToPlay(event) ? getString(R.string.create_event_event_ended_successfully) : getString(R.string.event_successfully_deleted_part1);
        messenger.makeTextToast(message, 0, 0, 0.18F);
        if (generalNavigation == 2 && tabIndex == 1) {
            listPresenter.loadLabelFromCache(EventLabel.DOWNLOAD_FAVORITE);
        } else {
            listPresenter.loadLabelFromCache(label);
        }
    }

    @Override
    public void onDestroyView() {
        // Teardown happens before super.onDestroyView: the scroll listener and bus registration
        // come off, the shared dialog is dropped, the search filter is cleared and the view-bound
        // presenters are detached.
        if (eventLabelListener != null) {
            recyclerView.removeOnScrollListener(eventLabelListener);
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is nulled so the next dialog-showing path does not try to dismiss a dialog
        // from the old view.
        dialog = null;

        if (searchHolder != null) {
            // Clears this fragment's filter in the parent search holder.
            searchHolder.clearFilter(this);
        } else {
            Log.i(TAG, " Can't unregister SearchViewCustomListener; FeedFragment == null");
        }

        // The download presenter is kept, but without a listener it no longer calls back into this
        // view.
        if (downloadPresenter != null) downloadPresenter.setListener(null);
        if (editEventPresenter != null) editEventPresenter.onDetach();
        if (reminderPresenter != null) reminderPresenter.onDetach();
        if (teamPresenter != null) teamPresenter.onDetach();
        messenger.dismiss();


        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // These references point to the activity. Dropping them when the fragment detaches stops
        // them from keeping the activity alive.
        activityCallback = null;
        itemClickListener = null;
    }

    @Override
    public void showEvent(Event event) {
        // Lets the adapter replace its copy of the event, for example after a scoreboard edit.
        if (adapter != null) {
            adapter.updateEvent(event);
        }
    }


    @Override
    public void onFavoriteChanged(Event event) {
        if (adapter != null) {
            // The position is read before any list is changed, so the removal notice and in-place
            // updates refer to where the event was shown.
            int eventPosition = adapter.getEventPosition(event.getUniqueId());
            final List<EventListHolder> eventLists = adapter.getSections();

            EventLabel eventLabel = event.getEventLabel();
            // For example, an event labelled FAVORITE, not downloaded and no longer favorite
            // enters this branch and is removed by equality from each section list.
            if ((eventLabel == EventLabel.FAVORITE || eventLabel == EventLabel.DOWNLOAD_FAVORITE) && !event.isDownloaded()) {
                if (!event.isFavorite()) {
                    for (EventListHolder eventList : eventLists) {
                        if (event.getEventLabel() == EventLabel.FAVORITE) {
                            eventList.getEvents().remove(event);
                            adapter.notifyItemRemoved(eventPosition);
                        }
                    }
                }


            } else if (!event.isFavorite() && event.isDownloaded() && EventCache.isFavoriteLabel(eventLabel)) {
                event.setEventLabel(EventLabel.DOWNLOADED_VIDEOS);
                replaceEventInList(event, eventPosition, eventLists);

            } else {
                Log.d(TAG, " Favorite event update error; event id = " + event.getUniqueId() + " name = " + event.getName() + " favorite = " + event.isFavorite() + " isDownloaded = " + event.isDownloaded());
                replaceEventInList(event, eventPosition, eventLists);
            }
            if (adapter != null) {
                // The item count may have dropped, so the empty layout is re-evaluated.
                updateEmptyState(adapter.getItemCount());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listPresenter.onStart();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (isAdded()) {
            if (generalNavigation == 3) {
                if (!(this.listPresenter instanceof EventsPresenter3)) {
                    createSearchPresenter(eventsByLabel, null, true);
                }
                // A blank query reloads everything. Otherwise the text is recorded for the current
                // tab and passed to queryEvents, which is used while typing; onQueryTextSubmit
                // calls searchEvents instead.
                if (!ValidationUtils.isNotBlank(newText)) {
                    ((EventsPresenter3) this.listPresenter).pullToRefreshAll();
                } else {
                    searchWords.put(tabIndex, newText);
                    ((EventsPresenter3) this.listPresenter).queryEvents(newText);
                }
            } else {

                Log.e(TAG, "Undefined NavigationInterface constant; generalNavigation = " + generalNavigation);

            }
        }
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Same flow as onQueryTextChange, except a submitted non-blank query goes to searchEvents.
        if (isAdded()) {
            if (generalNavigation == 3) {
                if (!(this.listPresenter instanceof EventsPresenter3)) {
                    createSearchPresenter(eventsByLabel, null, true);
                }
                if (!ValidationUtils.isNotBlank(query)) {
                    ((EventsPresenter3) this.listPresenter).pullToRefreshAll();
                } else {
                    searchWords.put(tabIndex, query);
                    ((EventsPresenter3) this.listPresenter).searchEvents(query);
                }
            } else {
                Log.e(TAG, "Undefined NavigationInterface constant; generalNavigation = " + generalNavigation);
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are forwarded unchanged to the download presenter.
        downloadPresenter.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        listPresenter.onStop();
    }

    @Override
    public void showTitledMessage(String title, String body) {

        // The body is treated as a URI and opened with ACTION_VIEW; the title is not used. When no
        // installed activity can handle the intent, an error toast is shown instead.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body));
        if (getContext() != null) {
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                startActivity(intent);
            } else {
                messenger.showToast(R.string.error_application_can_not_find, 1, 1);
            }
        }
    }

    @Override
    public void showEvent(Event event, String shareId, String type, String target) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Log.e(TAG, " Stop sharing event; Can't get activity");
            return;
        }

        // Sharing goes ahead only when the share id, type and target are all non-blank. Only the
        // share id ends up in the content metadata.
        if (ValidationUtils.isNotBlank(shareId) && ValidationUtils.isNotBlank(type) && ValidationUtils.isNotBlank(target)) {
            String inviteText = DeepLinkUtils.INSTANCE.buildInviteText(activity, event);
            // The event name becomes the title and the invite text becomes the description. The
            // content is marked for public indexing, with "action" set to "sharing" and the share
            // id added as metadata.
            BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                    .setTitle(event.getName())
                    .setContentDescription(inviteText)
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .addContentMetadata("action", "sharing")
                    .addContentMetadata("shareId", shareId);

            io.branch.referral.util.ShareSheetStyle shareSheetStyle = new io.branch.referral.util.ShareSheetStyle(activity, " Share event: \"" + event.getName() + "\"", inviteText);
            // The share sheet callbacks only log.
            branchUniversalObject.showShareSheet(activity, new LinkProperties(), shareSheetStyle, new io.branch.referral.Branch.BranchLinkShareListener() {

                @Override
                public void onChannelSelected(String channelName) {
                    Log.d(TAG, "onChannelSelected channelName = " + channelName);
                }

                @Override
                public void onLinkShareResponse(String url, String channel, io.branch.referral.BranchError error) {
                    Log.d(TAG, "onLinkShareResponse sharedLink = " + url + " sharedChannel = " + channel + " error " + error);

                }

                @Override
                public void onShareLinkDialogDismissed() {
                    Log.d(TAG, "onShareLinkDialogDismissed");
                }

                @Override
                public void onShareLinkDialogLaunched() {
                    Log.d(TAG, "onShareLinkDialogLaunched");
                }
            });

        } else {

            Log.e(TAG, " Can't generate deepLink; shareId == null || type == null || target == null");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Presenters left from an earlier start are detached before new ones are built.
        if (this.listPresenter != null) {
            this.listPresenter.onDetach();
        }
        if (deleteEventPresenter != null) {
            deleteEventPresenter.onDetach();
        }
        boolean needQuery = true;

        // Reads the label map, the current query and the per-tab query words from the parent
        // search holder.
        if (searchHolder != null) {
            eventsByLabel = searchHolder.getEventsByLabel(this);
            searchWord = searchHolder.getQuery();
            searchWords = searchHolder.getTabTitles();

            // needQuery is false only when this tab already stored exactly the current query. For
            // example, stored "cup" with query "cup" skips a new request, while stored "cup" with
            // query "final" queries again. When either value is missing, the current query is
            // stored for the tab (even null) and needQuery stays true.
            if (searchWord != null && searchWords.get(tabIndex) != null) {
                needQuery = !searchWords.get(tabIndex).equals(searchWord);
            } else {
                searchWords.put(tabIndex, searchWord);
            }

        } else {
            eventsByLabel = new LinkedHashMap<>();
            Log.i(TAG, " Can't init temporary lists; SearchHolder == null");
        }

        // Navigation page 3 is the search page and uses EventsPresenter3. Every other page uses
        // the paged presenter from rebuildPresenter.
        if (generalNavigation == 3) {
            createSearchPresenter(eventsByLabel, searchWord, needQuery);
        } else {
            rebuildPresenter();
        }

        // Attached once per start and detached again in onStop.
        this.listPresenter.onAttach();

        // These helpers are rebuilt on every start. The team, delete, start and favorite
        // presenters need eventRepository and eventsDataSource, which onCreateView set up.
        teamPresenter = new TeamsPresenter(this, commonFactory,
                realmProvider);
        deleteEventPresenter = new DeleteEventPresenter(this, eventRepository, getCommonFactory());
        startEventPresenter = new StartEventPresenter(getCommonFactory(), eventRepository, this);
        downloadsPresenter = new FavoritePresenter(getCommonFactory(), eventsDataSource, eventRepository, this, this);

    }

    @Override
    public void onStartEventFailed(final Event event) {
        // Only one dialog is kept in the shared dialog field, so any visible one is dismissed
        // before it is replaced.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                .setTitle(R.string.cannot_start_now)
                .setMessage(R.string.start_now_is_not_available)
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, " deleteEvent name = " + event.getName());
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void onStartEventSucceeded(Event event) {
        // After a successful start, only the started event's label is reloaded from cache.
        listPresenter.loadLabelFromCache(event.getEventLabel());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart. The list and delete presenters stop delivering results while the
        // fragment is not started.
        if (listPresenter != null) {
            listPresenter.onDetach();
        }
        if (deleteEventPresenter != null) {
            deleteEventPresenter.onDetach();
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onUpdateDownload(EventLabel label) {
        if (listPresenter != null) {
            listPresenter.refreshAll();
        }
    }


    @Override
    public void showUser(User user) {
        // A user without a favorites list is treated as having none, so the contains checks below
        // never meet a null list.
        this.favoriteEventIds = user.getFavoriteEvents();
        this.favoriteEventIds = favoriteEventIds != null ? favoriteEventIds : new ArrayList<String>();
        Event event;
        for (EventListHolder section : sections) {
            // Live-games and upcoming sections never carry favorite flags, so they are skipped
            // here and in showEvents.
            if (section.getLabel() == EventLabel.DISCOVER_LIVE_GAMES || section.getLabel() == EventLabel.UPCOMING) {
                continue;
            }

            for (int i = 0; i < section.getEvents().size(); i++) {
                event = section.getEvents().get(i);
                boolean isFav = event.isFavorite();
                // Only rows whose flag actually changes are redrawn. For example, an event shown
                // as favorite whose id is no longer in the user's list flips to false and its row
                // is notified.
                event.setFavorite(favoriteEventIds.contains(event.getUniqueId()));
                if (isFav != event.isFavorite()) {
                    int eventPosition = adapter.getEventPosition(event.getUniqueId());
                    if (eventPosition >= 0) {
                        adapter.notifyItemChanged(eventPosition);
                    }
                }

            }
        }
        adminClubs = user.getAdminClubs();

        if (adapter != null) {
            // The adapter also receives the user, since the card's display may depend on the
            // user's data.
            adapter.setUser(user);
        }
    }

    @Override
    public void showError(String message) {
        // Blank messages are not shown.
        if (ValidationUtils.isNotBlank(message)) {
            messenger.makeTextToast(message, 1, 1, 0.18F);
        }
    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void showEvents(EventLabel type, List<Event> events) {
        Log.d(TAG, "showEventsList ->" + events.size() + ". Label:" + type);

        // Both team ids of every event go into a set, so repeated teams are requested once and
        // null ids are skipped. The team details arrive later through showTeams.
        Set<String> teamIds = new HashSet<>();
        for (Event event : events) {
            if (event.getFirstTeam().getId() != null) {
                teamIds.add(event.getFirstTeam().getId());
            }
            if (event.getSecondTeam().getId() != null) {
                teamIds.add(event.getSecondTeam().getId());
            }
        }
        teamPresenter.requestTeamsById(teamIds);

        // Only the first section with the matching label is updated, because the loop breaks after
        // it.
        for (EventListHolder section : sections) {
            if (section.getLabel() == type) {
                if (section.getLabel() != EventLabel.DISCOVER_LIVE_GAMES && section.getLabel() != EventLabel.UPCOMING) {
                    for (Event event : events) {
                        event.setFavorite(favoriteEventIds.contains(event.getUniqueId()));
                    }
                }

                // leave out the excluded event when both its id and download mode match
                List<Event> filteredEvents = new ArrayList<>();
                // For example, with excludeEventId "e1" and excludeEventMode "X": event e1 in mode
                // "X" is dropped, e1 in any other mode stays, and e2 always stays. The mode string
                // comes from the play mode derived from each event's download type.
                if (excludeEventId != null) {
                    for (Event event : events) {
                        String mode = DownloadPathHelper.INSTANCE.playModeFromType(event.getDownloadType()).toString();
                        if (!event.getUniqueId().equals(excludeEventId) || !mode.equals(excludeEventMode)) {
                            filteredEvents.add(event);
                        }
                    }
                } else {
                    filteredEvents = events;
                }
                adapter.updateSection(filteredEvents, type);
                Log.d(TAG, "showEventsList -> Type: " + type.getValue() + " Events.size:" + events.size());
                break;
            }
        }

        // If no adapter exists yet, it is built here with the same arguments as in onCreateView.
        if (adapter == null) {
            Log.d(TAG, "showEventsList -> Adapter is null.");
            adapter = new EventRecyclerViewAdapter(
                    getActivity(),
                    itemClickListener,
                    sections,
                    featureToggles.isRegistrationEnabled(),
                    teamsById,
                    featureToggles.isRegistrationEnabled()
            );
            adapter.setDownloadTracker(activityCallback);
            recyclerView.setAdapter(adapter);
        }

        updateEmptyState(adapter.getItemCount());
        if (recyclerView != null) {
            // onListScrolled is posted, so it runs after the section update has been handed to the
            // RecyclerView.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onListScrolled();
                }
            });
        }

    }

    @Override
    public void showError() {


    }

    @Override
    public void updateData(EventLabel eventLabel) {
        Log.d(TAG, "showLoading");
        // Marks every section with this label as loading. Nothing is redrawn here; showData later
        // clears the flag and redraws.
        for (EventListHolder section : sections) {
            if (section.getLabel().equals(eventLabel)) {
                section.setLoading(true);
            }
        }
    }

    @Override
    public void showLoading3() {

    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading2() {

    }

    @Override
    public void showTeams(List<Team> teams) {
        boolean notify = false;
        // put returns the previous team for that id. The adapter is refreshed once, and only if
        // some team is new or differs by equals. For example, with two teams where the first is
        // unchanged and the second is new, notifyDataSetChanged runs once.
        for (Team team : teams) {
            final Team previous = teamsById.put(team.getId(), team);
            if (previous == null || !previous.equals(team)) {
                notify = true;
            }
        }

        if (notify)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void hideProgress() {
        // Redraws the whole list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showSuggestions(Set<String> suggestions) {
        // The suggestion strings are handed to the team presenter as a team request, and the
        // results arrive through showTeams.
        teamPresenter.requestTeams(suggestions);
    }


    /**
     * Full local removal of a download. Each stored download row is cleared and its system
     * DownloadManager entry is removed. The cached copy in eventsByLabel is reset, any rows still
     * left go through the delete presenter with their files removed, the pre-roll cleanup runs,
     * and showEventDetails shows a toast and reloads the label.
     */
    private void deleteDownloadedEvent(Context context, final Event event, final EventLabel eventLabel) {
        Log.d(TAG, " deleteEvent name = " + event.getName());
        RealmResults<EventModel> results = eventRepository.queryDownloadsById(event.getUniqueId());
        if (!results.isEmpty()) {
            for (EventModel eventRealmLocal : results) {
                Event eventModel = EventMapper.INSTANCE.fromModel(eventRealmLocal);
                if (eventModel != null) {
                    eventRepository.clearDownloadsForEvent(eventModel);
                    DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    // The download id stored on the event is passed to the platform
                    // DownloadManager, which removes that download.
                    manager.remove(eventModel.getDownloadId());


                    Realm localRealm = null;

                    try {
                        // A separate default Realm is opened for this one pre-roll cleanup and
                        // closed in the finally block even when the deletion throws. This leaves
                        // the activity's shared Realm open.
                        localRealm = Realm.getDefaultInstance();

                        Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
                        new PreRollManager(localRealm).deleteUnusedPreRoll(FileDownloader.getImpl(), PreRollManager.getPreRollUrl(eventModel, EventLabel.DOWNLOADED_VIDEOS));
                    } finally {

                        if (localRealm != null && !localRealm.isClosed()) {
                            localRealm.close();
                            Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                        }
                    }
                }

            }
            // The matching event in the in-memory label map is found through equals and reset to
            // its not-downloaded state, with its local paths, download type and download id
            // cleared. This keeps search results from showing stale download data.
            if (eventsByLabel != null) {
                List<Event> events = eventsByLabel.get(eventLabel);
                if (events != null) {
                    int index = events.indexOf(event);
                    if (index != -1) {
                        events.get(index).setDownloaded(false);
                        events.get(index).setHdLocalPath(null);
                        events.get(index).setPanoLocalPath(null);
                        events.get(index).setHighlightLocalPath(null);
                        events.get(index).setDownloadType(0);
                        events.get(index).setDownloadId(0);
                    }
                }
            }
        }
        // The download rows are queried again after the clearing above. Only rows that still exist
        // go through the delete presenter and have their files removed.
        results = eventRepository.queryDownloadsById(event.getUniqueId());
        if (results.size() >= 1) {
            Event eventModel = EventMapper.INSTANCE.fromModel(results.get(0));
            PreRollManager preRollManager = new PreRollManager(realm);
            if (eventModel != null) {
                deleteEventPresenter.setTemporaryEvents(eventsByLabel);
                deleteEventPresenter.deleteEvent(eventModel, event.getEventLabel());
                if (eventModel.getHdLocalPath() != null) {
                    File hdFile = new File(eventModel.getHdLocalPath());
                    // File.delete returns false when the file is missing or cannot be removed.
                    // That case is only logged, and the rest of the cleanup still runs.
                    if (hdFile.delete()) {

                    } else {
                        Log.e(TAG, "File was not removed:" + hdFile.getName());
                    }
                }
                if (eventModel.getPanoLocalPath() != null) {
                    File panoFile = new File(eventModel.getPanoLocalPath());
                    if (panoFile.delete()) {

                    } else {
                        Log.e(TAG, "File was not removed:" + panoFile.getName());
                    }
                }
                if (eventModel.getHighlightLocalPath() != null) {
                    File highlightFile = new File(eventModel.getHighlightLocalPath());
                    if (highlightFile.delete()) {

                    } else {
                        Log.e(TAG, "File was not removed:" + highlightFile.getName());
                    }
                }

            }
            // This pre-roll cleanup uses the activity's Realm and looks up the pre-roll URL from
            // the originally tapped event rather than the stored copy.
            preRollManager.deleteUnusedPreRoll(FileDownloader.getImpl(), PreRollManager.getPreRollUrl(event, EventLabel.DOWNLOADED_VIDEOS));
        }
        showEventDetails(event);
    }

    private void dismissBottomSheet() {
        // feedRefresher holds the currently shown popup menu, which showEventMenu sets.
        if (feedRefresher != null) {
            feedRefresher.dismiss();
        }
    }

    /**
     * The presenter's labels are taken from the sections in order. A demo first label gets
     * EventsPresenter with DEMO_DEFAULT appended. A club gets EventsPresenter2 with its club id
     * and all videos. Otherwise all videos are requested only on tab 0 of navigation page 0 or 1;
     * for example, page 1 tab 0 gives true and page 2 tab 0 gives false. At least one section must
     * exist.
     */
    private void rebuildPresenter() {
        if (this.listPresenter != null) {
            this.listPresenter.onDetach();
        }
        ArrayList<EventLabel> types = new ArrayList<>();
        for (EventListHolder section : sections) {
            types.add(section.getLabel());
        }

        if (EventCache.isDemoLabel(types.get(0))) {
            types.add(EventLabel.DEMO_DEFAULT);
            this.listPresenter = new EventsPresenter(this, getCommonFactory(), eventRepository, types);
        } else if (club != null) {
            this.listPresenter = new EventsPresenter2(this, eventRepository, types, true, club.getClubID(), getCommonFactory());
        } else {
            boolean getAllVideos = tabIndex == 0 && (generalNavigation == 1 || generalNavigation == 0);
            this.listPresenter = new EventsPresenter2(this, eventRepository, types, getAllVideos, null, getCommonFactory());
        }
        // Paging on scroll is tied to the first label and to the presenter just created.
        listenForNextPages(types.get(0));
    }

    private void listenForNextPages(EventLabel label) {
        // The old listener is removed first, so only one listener requests further pages, and it
        // belongs to the current presenter.
        if (eventLabelListener != null) {
            recyclerView.removeOnScrollListener(eventLabelListener);
        }
        eventLabelListener = new EventLabelListener(listPresenter, label);
        recyclerView.addOnScrollListener(eventLabelListener);
    }

    /**
     * Each known navigation page and tab pair yields exactly one section. For example, page 2 tab
     * 1 gives DOWNLOAD_FAVORITE and page 3 tab 2 gives MORE_VIDEOS. An unknown tab on a known page
     * yields an empty list, and an unknown page throws.
     */
    private List<EventListHolder> createSections(int generalNavigation, int tabIndex) {
        List<EventListHolder> sections = new ArrayList<>();
        ArrayList<Event> events = new ArrayList<>();

        switch (generalNavigation) {
            case 0:
                switch (tabIndex) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder allEventsList = new EventListHolder(events, EventLabel.DISCOVER_LIVE_GAMES);
                        sections.add(allEventsList);
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        allEventsList = new EventListHolder(events, EventLabel.MORE_VIDEOS);
                        sections.add(allEventsList);
                        break;
                    case 2:
                        recyclerView.setVisibility(View.VISIBLE);
                        allEventsList = new EventListHolder(events, EventLabel.DEMO_PERSONAL);
                        sections.add(allEventsList);
                        break;
                }
                break;
            case 1:
                switch (tabIndex) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder featuredEventListHolder = new EventListHolder(events, EventLabel.UPCOMING);
                        sections.add(featuredEventListHolder);
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder upcomingEventListHolder = new EventListHolder(events, EventLabel.MY_TEAM);
                        sections.add(upcomingEventListHolder);
                        break;
                }
                break;
            case 2:
                switch (tabIndex) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder clipsList = new EventListHolder(events, EventLabel.MY_CLIPS, 0);
                        sections.add(clipsList);
                        break;
                    case 1:

                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder favoriteListHolder = new EventListHolder(events, EventLabel.DOWNLOAD_FAVORITE, 0);
                        sections.add(favoriteListHolder);
                        break;
                    case 2:

                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder myTeamsList = new EventListHolder(events, EventLabel.MY_TEAM);
                        sections.add(myTeamsList);
                        break;
                }
                break;
            case 3:
                switch (tabIndex) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        EventListHolder upcomingEventListHolder = new EventListHolder(events, EventLabel.UPCOMING);
                        sections.add(upcomingEventListHolder);
                        break;
                    case 1:
                        recyclerView.setVisibility(View.VISIBLE);
                        upcomingEventListHolder = new EventListHolder(events, EventLabel.MY_TEAM);
                        sections.add(upcomingEventListHolder);
                        break;
                    case 2:
                        recyclerView.setVisibility(View.VISIBLE);
                        upcomingEventListHolder = new EventListHolder(events, EventLabel.MORE_VIDEOS);
                        sections.add(upcomingEventListHolder);
                        break;
                }
                break;
            default:
                throw new IllegalStateException("Redesign app_v2; Feature not implemented navigationPage = " + generalNavigation);
        }
        return sections;

    }

    /**
     * Does nothing without a context, which leaves the current presenter in place. The presenter
     * is built but not attached here.
     */
    private void createSearchPresenter(Map<EventLabel, List<Event>> eventsByLabel, String searchWord, boolean needQuery) {

        if (getContext() != null) {

            if (this.listPresenter != null) {
                this.listPresenter.onDetach();
            }
            ArrayList<EventLabel> types = new ArrayList<>();
            for (EventListHolder section : sections) {
                types.add(section.getLabel());
            }
            if (generalNavigation == 3) {
                EventsPresenter3 presenter;
                // The status passed to the search presenter is derived from the first section's
                // label, and the shared label map is passed in so results land in eventsByLabel.
                presenter = new EventsPresenter3(this, types, EventLabelMapper.INSTANCE.fromEventLabelToStatus(types.get(0)), null, eventsByLabel, getCommonFactory());

                // The query word and the needQuery flag computed in onStart tell the presenter
                // whether to repeat the query.
                presenter.setSearchQuery(searchWord, needQuery);
                this.listPresenter = presenter;
                listenForNextPages(types.get(0));

            } else {
                throw new IllegalStateException(" Not implemented support other NavigationInterface constants");
            }


        } else {
            Log.e(TAG, " Can't create presenter; context == null");
        }
    }


    /**
     * A lighter removal than deleteDownloadedEvent. Only the first stored download row goes
     * through the delete presenter, followed by the pre-roll cleanup. No DownloadManager entry or
     * local file is touched here.
     */
    private void removeDownloadedEvent(final Event event) {

        Log.d(TAG, " deleteEvent name = " + event.getName());
        RealmResults<EventModel> results = eventRepository.queryDownloadsById(event.getUniqueId());
        if (results.size() >= 1) {
            Event eventModel = EventMapper.INSTANCE.fromModel(results.get(0));
            PreRollManager preRollManager = new PreRollManager(realm);
            if (eventModel != null) {
                // The delete presenter receives the current label map before deleting, so it can
                // work on the search results as well.
                deleteEventPresenter.setTemporaryEvents(eventsByLabel);
                deleteEventPresenter.deleteEvent(eventModel, event.getEventLabel());
            }
            preRollManager.deleteUnusedPreRoll(FileDownloader.getImpl(), PreRollManager.getPreRollUrl(event, EventLabel.DOWNLOADED_VIDEOS));
        }
    }

    private boolean hasDownloadUrl(Event event) {
        // Any one of the four stream URLs counts as available.
        return event.getHdUrl() != null || event.getPanoUrl() != null ||
                event.getHdMp4Url() != null || event.getPanoMp4Url() != null;
    }

    private void replaceEventInList(Event event, int eventPosition, List<EventListHolder> eventLists) {
        // Nothing changes when the event is not on screen. Otherwise the equal element in the
        // first list that holds it is replaced at the same index, so its order is kept, and the
        // adapter row is redrawn.
        if (eventPosition != -1) {
            for (EventListHolder eventList : eventLists) {
                List<Event> curEvents = eventList.getEvents();
                final int i = curEvents.indexOf(event);
                if (i >= 0) {
                    curEvents.remove(i);
                    curEvents.add(i, event);
                    adapter.notifyItemChanged(eventPosition);
                    break;
                }
            }
        }
    }

    private void showEditScoreboard(final Event selectedEvent, final boolean editAllowed) {
        // Team names are resolved before the dialog is shown. The baseline data is taken from a
        // copy of the event, so edits made in the dialog do not change it, and saveEventChanges
        // diffs against that baseline.
        final Event selected = EventCache.resolveTeams(selectedEvent, teamsById);
        final EventData data = EventMapper.INSTANCE.fromEventToData(new Event(selected));
        final EditScoreboardDialog dialog = EditScoreboardDialog.newInstance(selected);
        // Showing a dialog after the state has been saved would throw IllegalStateException, so
        // the dialog is skipped in that case.
        if (!isStateSaved() && !dialog.isStateSaved()) {
            dialog.show(getActivity().getSupportFragmentManager(), EditScoreboardDialog.TAG);
            dialog.setListener(new EditScoreboardDialog.ScoreboardListener() {
                @Override
                public void onEditRequested() {
                    CreateEventActivity.launch(getActivity(), selected, editAllowed);
                }

                @Override
                public void onLater(Event event) {
                    // Choosing later still stores the event locally, refreshes its card and opens
                    // it.
                    if (eventRepository != null) {
                        eventRepository.saveDownload(EventMapper.INSTANCE.fromEvent(event));
                    }
                    showEvent(selected);
                    openEvent(selected);
                }

                @Override
                public void onScoreSaved(Event event) {
                    // A saved score is stored locally and shown at once, then only the changed
                    // fields are sent through saveEventChanges with ended false.
                    if (eventRepository != null) {
                        eventRepository.saveDownload(EventMapper.INSTANCE.fromEvent(event));
                    }
                    showEvent(event);
                    saveEventChanges(event, data, editAllowed, false);
                }
            });
        }
    }

    private void showEventMenu(View v, final Event selectedEvent) {
        // Team names are resolved into the event before the popup reads it. Any earlier popup is
        // closed, since feedRefresher holds one menu at a time.
        EventCache.resolveTeams(selectedEvent, teamsById);
        dismissBottomSheet();
        // The event counts as favorite when its id is in the user's list or it carries the
        // FAVORITE label.
        selectedEvent.setFavorite(favoriteEventIds != null && favoriteEventIds.contains(selectedEvent.getUniqueId()) || selectedEvent.getEventLabel() == EventLabel.FAVORITE);
        feedRefresher = new FeedCardPopupMenu(getContext(), selectedEvent, v);

        // Computed before the menu is built, this decides whether the edit and delete block at the
        // end runs.
        final boolean isClubEvent = EventCache.isRemoteClubEvent(adminClubs, selectedEvent);
        final PresentationEventHandler sourceSelector = new RemoteSourceSelector(selectedEvent);
        final EventLabel eventLabel = selectedEvent.getEventLabel();
        // Team-video and favorite-labelled events make button 3 visible and get the favorite
        // action.
        if (EventCache.isTeamVideoLabel(eventLabel) || EventCache.isFavoriteLabel(eventLabel)) {
            feedRefresher.setButtonVisible(3, true);
            feedRefresher.setFavoriteListener(new FeedCardPopupMenu.FavoriteListener() {
                @Override
                public void onFavorite(Event event) {
                    // After the favorite change, the empty state is re-checked. The label map is
                    // given to the favorite presenter only while the search presenter is active,
                    // and null otherwise.
                    downloadsPresenter.addFavorite(event);
                    updateEmptyState(adapter.getItemCount());
                    if (listPresenter instanceof EventsPresenter3) {
                        downloadsPresenter.setEventsByLabel(eventsByLabel);
                    } else {
                        downloadsPresenter.setEventsByLabel(null);
                    }

                }
            });
        }
        // Sharing needs an admin club and is hidden for downloaded, clip and demo events. The
        // share presenter gets this fragment as its view; its result is handled in showEvent with
        // the share id, type and target.
        if (EventCache.isClubInList(adminClubs, selectedEvent) && !EventCache.isDownloadedEvent(selectedEvent) && !EventCache.isClipEvent(selectedEvent) && !EventCache.isDemoEvent(selectedEvent)) {
            feedRefresher.setButtonVisible(2, true);
            feedRefresher.setShareListener(new FeedCardPopupMenu.ShareListener() {
                @Override
                public void onShare(Event event) {
                    if (getContext() != null) {
                        GetShareIdPresenter getEventShareIdPresenter = new GetShareIdPresenter(EventsListFragment.this, event, "event", getCommonFactory());
                        getEventShareIdPresenter.onAttach();
                    } else {
                        Log.e(TAG, " Can't start sharing; Context == null");
                    }

                }
            });
        } else {
            feedRefresher.setButtonVisible(2, false);
        }
        // Start now appears only for upcoming events of an admin club and asks for confirmation
        // first. The outcome comes back in onStartEventSucceeded or onStartEventFailed.
        if (EventCache.isClubInList(adminClubs, selectedEvent) && startEventPresenter.isUpcoming(selectedEvent)) {
            feedRefresher.setButtonVisible(1, true);
            feedRefresher.setStartNowListener(new FeedCardPopupMenu.StartNowListener() {
                @Override
                public void onStartNow(final Event event) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.start_event_now)
                            .setMessage(getString(R.string.are_you_sure_start_now, event.getName()))
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, " deleteEvent name = " + selectedEvent.getName());
                                    startEventPresenter.startEvent(event);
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
                    dialog.show();
                }
            });
        }

        // The scoreboard action needs an admin club, a defined sport type and the UPCOMING label.
        if (EventCache.isClubInList(adminClubs, selectedEvent) && EventSportValidator.INSTANCE.hasDefinedSportType(selectedEvent) && EventLabel.UPCOMING == selectedEvent.getEventLabel()) {
            feedRefresher.setScoreboardListener(new FeedCardPopupMenu.ScoreboardListener() {
                @Override
                public void onScoreboard(Event event) {
                    // The previous scoreboard presenter is detached before a new one subscribes,
                    // so only one subscription is active at a time.
                    if (reminderPresenter != null) {
                        reminderPresenter.onDetach();
                    }
                    reminderPresenter = ScoreboardPresenter.ScoreboardPresenterFactory.create(getCommonFactory(),
                            event.getUniqueId(), EventsListFragment.this);
                    reminderPresenter.subscribe();
                }
            });
        }

        if (EventCache.isTeamVideoEvent(selectedEvent) || EventCache.isFavoriteEvent(selectedEvent)) {

            // Each stream type is checked against the source URL chosen for this event. If all
            // three need downloading, a single call with a null type is made. Otherwise each
            // needed type starts separately; for example, HD and panoramic needed but not
            // highlight gives two calls.
            final boolean hdAvailable = eventRepository.isDownloadNeeded(selectedEvent, StreamType.HD, sourceSelector.getSourceUrl(StreamType.HD));
            final boolean panoAvailable = eventRepository.isDownloadNeeded(selectedEvent, StreamType.PANORAMIC, sourceSelector.getSourceUrl(StreamType.PANORAMIC));
            final boolean highlightAvailable = eventRepository.isDownloadNeeded(selectedEvent, StreamType.HIGHLIGHT, sourceSelector.getSourceUrl(StreamType.HIGHLIGHT));
            if (hdAvailable || panoAvailable || highlightAvailable) {
                feedRefresher.setButtonVisible(6, true);
                feedRefresher.setDownloadListener(new FeedCardPopupMenu.DownloadListener() {
                    @Override
                    public void onDownload(Event event) {
                        if (hdAvailable && panoAvailable && highlightAvailable) {
                            downloadPresenter.startEventDownload(event, null, sourceSelector);
                        } else {
                            if (hdAvailable) {
                                downloadPresenter.startEventDownload(event, StreamType.HD, sourceSelector);
                            }
                            if (panoAvailable) {
                                downloadPresenter.startEventDownload(event, StreamType.PANORAMIC, sourceSelector);
                            }
                            if (highlightAvailable) {
                                downloadPresenter.startEventDownload(event, StreamType.HIGHLIGHT, sourceSelector);
                            }
                        }

                    }
                });
            }
        }//Delete download event
        // Both delete-download branches below hide button 6 again. Since they run after the
        // download branch, the hidden state wins when both apply. A non-upcoming event missing
        // some quality uses the lighter removeDownloadedEvent. Otherwise, when any quality is
        // available and a context exists, the full deleteDownloadedEvent runs.
        if (!EventCache.isUpcomingLabel(selectedEvent.getEventLabel()) && (eventRepository.hasMissingQuality(selectedEvent, StreamType.HD) || eventRepository.hasMissingQuality(selectedEvent, StreamType.PANORAMIC) || eventRepository.hasMissingQuality(selectedEvent, StreamType.HIGHLIGHT))) {
            feedRefresher.setButtonVisible(6, false);
            feedRefresher.setDeleteDownloadListener(new FeedCardPopupMenu.DeleteDownloadListener() {
                @Override
                public void onDeleteDownload() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.delete_download_event_popup_title)
                            .setMessage(getString(R.string.are_you_sure_delete_download, selectedEvent.getName()))
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    removeDownloadedEvent(selectedEvent);

                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();

                }
            });
        } else {
            if (eventRepository.hasAnyQualityAvailable(selectedEvent, sourceSelector)) {
                // The context is captured now, because deleteDownloadedEvent needs it for
                // DownloadManager when the dialog is confirmed later.
                final Context context = getContext();
                if (context != null) {
                    feedRefresher.setButtonVisible(6, false);
                    feedRefresher.setDeleteDownloadListener(new FeedCardPopupMenu.DeleteDownloadListener() {
                        @Override
                        public void onDeleteDownload() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                                    .setTitle(R.string.delete_download_event_popup_title)
                                    .setMessage(getString(R.string.are_you_sure_delete_download, selectedEvent.getName()))
                                    .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteDownloadedEvent(context, selectedEvent, eventLabel);
                                        }
                                    })
                                    .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();

                        }
                    });
                }
            }

        }

        if (isClubEvent) {

            final boolean editAllowed;
            final boolean showEdit;
            boolean showDelete = true;

            // A pending or ready event that is not a clip or download shows edit. The edit rule is
            // set below from its start date. When isNotDownloaded is false, both edit and delete
            // are hidden. Downloaded or clip events hide edit but keep delete. Every other event
            // shows edit with full editing allowed.
            if ((EventCache.isPendingStart(selectedEvent) || EventCache.isReadyToPlay(selectedEvent)) && !EventCache.isClipEvent(selectedEvent) && !EventCache.isDownloadedEvent(selectedEvent)) {
                showEdit = true;
                // getTimeInMillis is epoch milliseconds whatever the time zone, so it compares
                // directly with Date.getTime. For example, a pending event that started an hour
                // ago may be edited; one starting tomorrow shows edit but with editing not
                // allowed.
                Calendar c = Calendar.getInstance();
                c.setTimeZone(TimeZone.getDefault());
                long nowTimestamp = c.getTimeInMillis();
                long startDate = selectedEvent.getStartDate().getTime();
                // editable once the event is ready to play or has started
                editAllowed = EventCache.isReadyToPlay(selectedEvent) || startDate <= nowTimestamp;

            } else if (!EventCache.isNotDownloaded(selectedEvent)) {
                editAllowed = false;
                showEdit = false;
                showDelete = false;
            } else if (EventCache.isDownloadedEvent(selectedEvent) || EventCache.isClipEvent(selectedEvent)) {
                editAllowed = false;
                showEdit = false;
            } else {
                editAllowed = true;
                showEdit = true;
            }


            // Copied into final locals so the anonymous listeners can capture them.
            final boolean show = showEdit;
            final boolean editAllowedFinal = editAllowed;
            FeedCardPopupMenu.EditListener editListener = new FeedCardPopupMenu.EditListener() {
                @Override
                public void onEdit() {

                    // A ready-to-play event opens the edit dialog with a baseline taken from a
                    // copy. Confirming sends the diff with ended true, and saving sends it with
                    // ended false. A team video that needs its scoreboard edited opens that
                    // dialog. Anything else goes straight to the create-event screen.
                    if (show && EventCache.isReadyToPlay(selectedEvent)) {
                        final EventData data = EventMapper.INSTANCE.fromEventToData(new Event(selectedEvent));
                        final EditEventDialog dialog = EditEventDialog.newInstance(selectedEvent);
                        dialog.show(getActivity().getSupportFragmentManager(), EditEventDialog.TAG);
                        dialog.setListener(new EditEventDialog.EventActionListener() {

                            @Override
                            public void onEditRequested() {
                                CreateEventActivity.launch(getActivity(), selectedEvent, editAllowedFinal);
                            }

                            @Override
                            public void onYesConfirmed(Event event) {
                                saveEventChanges(event, data, editAllowedFinal, true);
                            }

                            @Override
                            public void onSaveRequested(Event event) {
                                saveEventChanges(event, data, editAllowedFinal, false);
                            }
                        });

                    } else if (show && EventCache.isTeamVideoLabel(selectedEvent.getEventLabel()) && Event.shouldShowEditDialog(selectedEvent)) {
                        showEditScoreboard(selectedEvent, editAllowedFinal);
                    } else {
                        CreateEventActivity.launch(getActivity(), selectedEvent, editAllowedFinal);
                    }
                }
            };

            FeedCardPopupMenu.DeleteListener deleteListener = new FeedCardPopupMenu.DeleteListener() {
                @Override
                public void onDelete() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.AlertDialog)
                            .setTitle(R.string.delete_event_popup_title)
                            .setMessage(getString(EventCache.isReadyToPlay(selectedEvent) ? R.string.are_you_sure_end : R.string.are_you_sure_delete, selectedEvent.getName()))
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, " deleteEvent name = " + selectedEvent.getName());
                                    // The delete presenter gets the current label map before
                                    // deleting. The result comes back through showEventDetails or
                                    // showEvent with a label.
                                    deleteEventPresenter.setTemporaryEvents(eventsByLabel);
                                    deleteEventPresenter.deleteEvent(selectedEvent);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    dialog.show();

                }
            };


            // A listener is set to null explicitly when its action is not offered, so nothing from
            // a previous setup of the menu stays wired.
            if (showDelete) {
                feedRefresher.setDeleteListener(deleteListener);
            } else {
                feedRefresher.setDeleteListener(null);
            }
            if (show) {
                feedRefresher.setEditListener(editListener);
            } else {
                feedRefresher.setEditListener(null);
            }

        }

        // The popup is shown only after every listener and button visibility has been set.
        feedRefresher.show();
    }


    private void openEvent(final Event event) {
        // The event screen receives the current tab's query word when one exists, together with
        // the tab and navigation page and the event with its teams resolved.
        String query = searchWords != null ? searchWords.get(tabIndex) : null;
        Intent intent = EventActivity.IntentFactory.createSearchIntent(getContext(), EventCache.resolveTeams(event, teamsById), tabIndex, generalNavigation, query);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void saveEventChanges(final Event event,
                                  final EventData data,
                                  final boolean editIsAllowed,
                                  final boolean ended) {
        // Only the fields that differ from the baseline go into the update, and editIsAllowed
        // controls which of them may change. The analytics payload carries the club name only when
        // a club is set.
        final EventData newData = EventMapper.INSTANCE.fromEventToData(event);

        CreateUpdateEventData resultData = EventCache.diffEventData(newData, data, editIsAllowed);
        JSONObject jsonObject = new JSONObject();
        if (club != null) {
            MixpanelHelper.INSTANCE.putOptionalString(jsonObject, "ClubName", club.getName());
        }

        final UpdateEventPresenter presenter = new UpdateEventPresenter(
                getCommonFactory(), resultData, newData, jsonObject,
                new ErrorListener() {

                    @Override
                    public void showEmpty() {

                    }

                    @Override
                    public void onError() {
                        int messageResId = ended ? R.string.create_event_event_ended_successfully : R.string.create_event_event_updated_successfully;
                        messenger.showToast(messageResId, Toast.LENGTH_SHORT, 0);
                        // Any earlier edit presenter is detached before being replaced, so at most
                        // one stays attached; onDestroyView detaches the last one.
                        if (editEventPresenter != null) {
                            editEventPresenter.onDetach();
                        }
                        editEventPresenter = new EventPresenter(getCommonFactory(), EventsListFragment.this, event.getUniqueId(), event.getEventLabel());
                        editEventPresenter.onAttach();
                    }

                    @Override
                    public void showError(String message) {
                        messenger.showText(message, Toast.LENGTH_LONG, 0);
                    }
                });
        // Attaching the presenter starts the update request.
        presenter.onAttach();

    }

}
