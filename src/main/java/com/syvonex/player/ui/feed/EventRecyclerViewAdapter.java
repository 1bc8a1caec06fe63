/*
 * Shows event cards in a RecyclerView, grouped into sections whose rows are their events followed
 * by a load-more row, with an optional footer last. Positions map to a section and an offset by
 * summing section item counts, and getItemViewType, onBindViewHolder, updateEvent and
 * updateSection all rely on that running sum. Live and video cards share bindGeneral for name,
 * icons, logos, info text and permission badge, then set label visibility and ConstraintLayout
 * anchoring. Video cards get download progress from listeners registered with a
 * DownloadViewRegistry, whose last state is cached per event id; recycling a holder unregisters
 * its listener.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.constraint.ConstraintLayout;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.database.repository.EventCache;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.model.DownloadingEvent;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.presentation.download.DownloadViewRegistry;
import com.syvonex.player.presentation.download.DownloadingListener;
import com.syvonex.player.ui.sport.SportTypeIconMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

public class EventRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private static final String logTag = "EventRecyclerViewAdapter";

    static String getLogTag() { return logTag; }

    /**
     * Filled by the constructor and setSections. The list belongs to the adapter, but the
     * EventListHolder objects are shared with the caller, and updateSection and updateEvent change
     * their events.
     */
    private final List<EventListHolder> sections = new ArrayList<>();
    private final EventActionListener listener;
    private final boolean showFooter, showPermissions;
    /**
     * Full team records by id; findTeam looks up an event's own team here to get a better name and
     * a logo.
     */
    private final Map<String, Team> teamsById;
    /**
     * Last progress reported for each event id by a download listener; bindVod reads it so a
     * rebound card shows progress at once. No code here removes entries.
     */
    private final Map<String, DownloadingEvent> downloadingEvents = new HashMap<>();
    private final Context context;
    private VectorDrawableCompat placeholderIcon;
    private VectorDrawableCompat moreIcon;
    private final com.bumptech.glide.RequestManager requestManager;
    private final RequestOptions logoOptions;

    private DownloadViewRegistry downloadTracker;
    /**
     * Used only for the admin checks in bindLive and bindVod; while it is null, no card counts as
     * admin.
     */
    private User user;

    public EventRecyclerViewAdapter(Context context, EventActionListener defListener, List<EventListHolder> sectionParam, boolean showFooter, Map<String, Team> teamsById,
                                    boolean showPermissions) {
        this.showFooter = showFooter;
        this.teamsById = teamsById;
        this.showPermissions = showPermissions;
        sections.addAll(sectionParam);
        this.listener = defListener;
        // Only the application context is kept, so the adapter holds no reference to an activity
        // through this field.
        this.context = context.getApplicationContext();
        placeholderIcon = UiUtils.getCachedDrawable(context, R.drawable.icv_team_name_placeholder);
        moreIcon = UiUtils.getCachedDrawable(context, R.drawable.icv_more_icon);
        // Glide is started with the caller's context rather than the stored application context,
        // so its requests follow that context's lifecycle.
        requestManager = Glide.with(context);
        // Logos are resized to the sport-type icon dimension on both axes and centred inside, with
        // the team placeholder shown while loading.
        logoOptions = new RequestOptions()
                .placeholder(placeholderIcon)
                .override(context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type),
                        context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .centerInside();
    }

    public int getFooterCount()
    {
        // When enabled, the footer is exactly one row at the last position.
        return showFooter ? 1 : 0;
    }

    /**
     * Searches only the first section and returns the index within it, which equals the adapter
     * position because that section starts at position 0; -1 when absent. With no sections,
     * sections.get(0) throws IndexOutOfBoundsException.
     */
    public int getEventPosition(String eventId) {
        List<Event> events = sections.get(0).getEvents();
        int n = events.size();
        for (int i = 0; i < n; i++) {
            if (eventId.equals(events.get(i).getUniqueId()))
                return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        int ret = 0;
        for (EventListHolder sec : sections)
        {
            ret += sec.getItemCount();
        }

        // Example: sections counting 4 and 3 rows with the footer on give 8.
        return ret + getFooterCount();
    }

    /**
     * The footer is the last position, for example position 7 of 8 rows with the footer on; every
     * earlier position is split into a section and an offset.
     */
    @Override
    public int getItemViewType(int position) {
        // 10 - footer, 5 - empty section, 3 - load more, 8 - favorite, 9 - downloaded,
        // 1 - upcoming card, 4 - other event card, -1 - none
        if (position == getItemCount() - getFooterCount() && showFooter)
            return 10;
        int secIndex = getSectionIndex(position);
        int offset = getSectionOffset(position);
        EventListHolder section = sections.get(secIndex);
        // An empty section yields 5 at every offset in it, so all its rows show the empty view
        // whatever its extraItemCount.
        if (section.getEvents().isEmpty())
        {
            return 5;
        }
        // With itemCount 4 and extraItemCount 1, offset 3 is the load-more row and offsets 0 to 2
        // fall to the card branch below.
        if (offset == section.getItemCount() - section.extraItemCount)
        {
            return 3;
        }
        if (offset >=0 && offset < section.getItemCount() - section.extraItemCount) {
            // The card type depends only on the section's label, not on the event; the favorite
            // and downloaded checks come first, so they win over isUpcomingLabel.
            if (section.getLabel() == EventLabel.FAVORITE){
                return 8;
            } else if (section.getLabel() == EventLabel.DOWNLOADED_VIDEOS){
                return 9;
            } else if (EventCache.isUpcomingLabel(section.getLabel())){
                return 1;
            } else {
                return 4;
            }
        }
        // Offsets past the load-more row end up here.
        return -1;
    }

    /**
     * Returns the adapter's own list, not a copy; changes made through it send no notifications.
     */
    public List<EventListHolder> getSections() {
        return sections;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty and footer rows have nothing to fill in.
        if (holder instanceof EmptyViewHolder || holder instanceof FooterViewHolder)
            return;
        int secIndex = getSectionIndex(position);
        int offset = getSectionOffset(position);
        EventListHolder section = sections.get(secIndex);
        // offset indexes straight into the section's events, so card rows must have offsets below
        // the size of the events list.
        if (holder instanceof LiveViewHolder) {
            Event event = section.getEvents().get(offset);
            bindLive((LiveViewHolder) holder, event);
        }
        if (holder instanceof VodViewHolder) {
            Event event = section.getEvents().get(offset);
            bindVod((VodViewHolder) holder, event);
        }
        if (holder instanceof LoadViewHolder)
        {
            // Passes the section index rather than the offset, because the load row shows the
            // loading state of the whole section.
            bindLoad((LoadViewHolder)holder, secIndex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types 4, 8 and 9 share the video card layout; a type with no case leaves vh null.
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.feed_layout_live_event_card, parent, false);
                vh = new LiveViewHolder(view);
                break;
            case 4:
            case 8:
            case 9:
                view = inflater.inflate(R.layout.feed_layout_vod_event_card, parent, false);
                vh = new VodViewHolder(view);
                break;
            case 3:
                view = inflater.inflate(R.layout.layout_event_load_more, parent, false);
                vh = new LoadViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.layout_event_list_empty_view, parent, false);
                vh = new EmptyViewHolder(view);
                break;
            case 10:
                view = inflater.inflate(R.layout.layout_footer, parent, false);
                vh = new FooterViewHolder(view);
                break;
        }
        return vh;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof LiveViewHolder) {
            LiveViewHolder liveHolder = (LiveViewHolder) holder;
            // Resets the background that bindLive sets on watch-live cards, so a reused holder
            // starts from the default colour.
            liveHolder.constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);
        }
        if (holder instanceof VodViewHolder) {
            VodViewHolder vodHolder = (VodViewHolder) holder;
            // The same reset for the no-scoreboard background that bindVod may set.
            vodHolder.constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);
            Log.d(logTag, "onViewRecycled: " + vodHolder.event.getUniqueId() + ".View:" + vodHolder.progressListener);
            // Unregistering stops a listener that still captures this holder from drawing another
            // event's progress after reuse; holder.event still holds the id it was registered
            // under.
            if (vodHolder.progressListener != null && downloadTracker != null)
            {
                downloadTracker.unregisterView(vodHolder.event.getUniqueId(), vodHolder.progressListener);
            }
        }
    }

    /**
     * Must be set before binding. bindVod registers listeners only when a tracker is present at
     * bind time, and onViewRecycled unregisters only while one is set.
     */
    public void setDownloadTracker(DownloadViewRegistry tracker) {
        downloadTracker = tracker;
    }

    /**
     * In every section, replaces the first event with the same unique id and notifies its adapter
     * position. Example: with sections of 4 and 3 rows, a match at index 1 of the second section
     * is position 4 + 1 = 5. An event present in several sections is updated in each.
     */
    public void updateEvent(Event event) {
        String targetId = event.getUniqueId();
        int shift = 0;
        for (EventListHolder sec : sections) {
            List<Event> events = sec.getEvents();
            for (int i = 0; i < events.size(); i++) {
                if (targetId.equals(events.get(i).getUniqueId())) {
                    events.set(i, event);
                    notifyItemChanged(shift + i);
                    break;
                }
            }
            // shift must include each section's extra rows, so it uses getItemCount rather than
            // the events list size.
            shift += sec.getItemCount();
        }
    }

    /**
     * Callbacks for card actions; with a null listener the adapter ignores clicks.
     */
    public interface EventActionListener {
        void onEventClicked(Event event);
        void onShareToWhatsAppClicked(Event event);
        void onShareClicked(Event event);
        void onMoreOptionsClicked(View view, Event event);
    }

    /**
     * One listener shared by all cards. It reads the event from the tag that bindClickListener put
     * on the clicked view and routes the click by view id.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(listener == null)
                return;

            Object tagObject = view.getTag();
            // Views whose tag is not an Event are ignored.
            if(!(tagObject instanceof Event))
                return;

            Event event = (Event)tagObject;

            switch (view.getId()) {
                case R.id.root_card_view:
                    listener.onEventClicked(event);
                    break;
                case R.id.share:
                    listener.onShareClicked(event);
                    break;
                case R.id.share_whatsapp:
                    listener.onShareToWhatsAppClicked(event);
                    break;
                case R.id.more_option_icon:
                    listener.onMoreOptionsClicked(view, event);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only replaces the content; no notify method is called here, so the RecyclerView learns of
     * the change only through a later notify.
     */
    public void setSections(List<EventListHolder> sectionParam) {
        sections.clear();
        sections.addAll(sectionParam);
    }

    /**
     * Takes effect at the next bind; cards already bound keep their admin state until then.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Finds the first section whose label is label, diffs its old events against events, stores
     * the new list and forwards each change shifted by the rows of the sections before it. If no
     * section has the label, nothing happens.
     */
    public void updateSection(List<Event> events, EventLabel label) {
        int shift = 0;
        sec: for (final EventListHolder section : sections) {
            if (!(section.getLabel() == label)) {
                shift += section.getItemCount();
                continue;
            }
            // The diff must be computed while the section still holds the old list; setEvents
            // follows so getItemCount already reflects the new list when the notify calls run.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new EventDiffCallback(section.getEvents(), events));
            section.setEvents(events);
            // Example: with sections of 5 and 4 rows and a match on the second, offset is 5, so an
            // insert at diff position 2 becomes notifyItemRangeInserted(7, count).
            final int offset = shift;
            diff.dispatchUpdatesTo(new ListUpdateCallback() {
                @Override
                public void onInserted(int position, int count) {
                    Log.d(logTag, "onInserted: [" + position + ", " + count + "]");
                    notifyItemRangeInserted(offset + position, count);
                }

                @Override
                public void onRemoved(int position, int count) {
                    Log.d(logTag, "onRemoved: [" + position + ", " + count + "]");
                    notifyItemRangeRemoved(offset + position, count);
                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {
                    Log.d(logTag, "onMoved: ");
                    notifyItemMoved(offset + fromPosition, offset + toPosition);
                }

                @Override
                public void onChanged(int position, int count, Object payload) {
                    Log.d(logTag, "onChanged: [" + position + ", " + count + "]");
                    notifyItemRangeChanged(offset + position, count, payload);
                }
            });
            // Stops after the first matching section.
            break sec;
        }
    }

    /**
     * Runs first for both card kinds and sets everything they share; the callers then adjust
     * visibility. Storing the event on the holder lets the click, recycle and progress code find
     * it later.
     */
    private void bindGeneral(final GeneralViewHolder generalViewHolder, Event event, Team team1, Team team2) {
        generalViewHolder.event = event;
        generalViewHolder.spotTypeIcon.setImageDrawable(UiUtils.getCachedTintedDrawable(context, R.color.general_blue_gray, SportTypeIconMapper.INSTANCE.getSportIconRes(event.getSportType())));
        loadTeamLogo(generalViewHolder.firstTeamIcon, team1);
        loadTeamLogo(generalViewHolder.secondTeamIcon, team2);
        generalViewHolder.moreOptionIcon.setImageDrawable(moreIcon);
        generalViewHolder.eventName.setText(event.getName());
        generalViewHolder.eventInfoLabel.setText(buildInfoText(event));
        // showPermissions is fixed for the adapter, so the badge is either hidden on every card or
        // filled on every card.
        if (showPermissions) {
            switch (event.getPermission()) {
                case CLUB:
                    generalViewHolder.eventPermission.setText(R.string.feed_permission_label_club_only);
                    generalViewHolder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_club_only_background);
                    generalViewHolder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_club_only));
                    break;
                case ALL:
                    generalViewHolder.eventPermission.setText(R.string.feed_permission_label_public);
                    generalViewHolder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_public_background);
                    generalViewHolder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_public));
                    break;
                case ADMIN:
                    generalViewHolder.eventPermission.setText(R.string.feed_permission_label_admin_only);
                    generalViewHolder.eventPermission.setBackgroundResource(R.drawable.feed_event_permission_admin_only_background);
                    generalViewHolder.eventPermission.setTextColor(context.getResources().getColor(R.color.feed_event_permission_admin_only));
                    break;
                default:
                    // An unmatched permission leaves the badge with the text and colours of an
                    // earlier bind.
                    Log.e(logTag, "Undefined Permission; permission=" + event.getPermission());
                    break;
            }
        } else {
            generalViewHolder.eventPermission.setVisibility(View.GONE);
        }

        generalViewHolder.moreOptionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener == null)
                    return;

                listener.onMoreOptionsClicked(view, generalViewHolder.event);
            }
        });

        // bindClickListener tags both views with this event and installs itemClickListener, which
        // sends more_option_icon clicks to onMoreOptionsClicked and root_card_view clicks to
        // onEventClicked; it ignores other ids.
        bindClickListener(generalViewHolder.moreOptionIcon, event);
        bindClickListener(generalViewHolder.itemView, event);
    }

    /**
     * Tries eventInfoLabel, then the watch-live label, then the starting label, and packs the
     * first visible one's vertical chain. In ConstraintSet, 3 and 4 are TOP and BOTTOM and chain
     * style 2 is CHAIN_PACKED. Cloning from the layout keeps constraints from earlier binds of
     * this holder that are not overwritten here.
     */
    private void applyLiveLayout(LiveViewHolder holder) {
        // attach the highlight view below the visible status label
        android.support.constraint.ConstraintSet set = new android.support.constraint.ConstraintSet();
        set.clone(holder.constraintLayout);
        if (holder.eventInfoLabel.getVisibility() == View.VISIBLE) {
            set.connect(holder.highlightView.getId(), 3, holder.eventInfoLabel.getId(), 4);
            set.setVerticalChainStyle(holder.eventInfoLabel.getId(), 2);
        } else if (holder.liveEventWatchLive.getVisibility() == View.VISIBLE) {
            set.connect(holder.highlightView.getId(), 3, holder.liveEventWatchLive.getId(), 4);
            set.setVerticalChainStyle(holder.liveEventWatchLive.getId(), 2);
        } else if (holder.liveEventStartingLabel.getVisibility() == View.VISIBLE) {
            set.connect(holder.highlightView.getId(), 3, holder.liveEventStartingLabel.getId(), 4);
            set.setVerticalChainStyle(holder.liveEventStartingLabel.getId(), 2);
        }
        // If no label is visible, the cloned constraints are applied unchanged.
        set.applyTo(holder.constraintLayout);
    }

    /**
     * Binds a live-style card in order: shared parts, team rows by event type, the options icon
     * for admins, exactly one visible status label, and then the highlight or bottom anchoring.
     */
    private void bindLive(LiveViewHolder holder, Event event) {
        Team firstTeam = findTeam(event.getFirstTeam());
        Team secondTeam = findTeam(event.getSecondTeam());

        bindGeneral(holder, event, firstTeam, secondTeam);
        // Each case sets every team view it depends on, because the holder may last have shown
        // another event type. OTHER hides all four, TRAINING shows only the first team, and GAME
        // shows both.
        switch (event.getEventType()) {
            case OTHER:
                holder.firstTeamIcon.setVisibility(View.GONE);
                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.firstTeamName.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;
            case TRAINING:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(pickTeamName(firstTeam, event.getFirstTeam()));
                holder.secondTeamIcon.setVisibility(View.GONE);
                holder.secondTeamName.setVisibility(View.GONE);
                break;
            case GAME:
                holder.firstTeamIcon.setVisibility(View.VISIBLE);
                holder.secondTeamIcon.setVisibility(View.VISIBLE);
                holder.firstTeamName.setVisibility(View.VISIBLE);
                holder.secondTeamName.setVisibility(View.VISIBLE);
                holder.firstTeamName.setText(pickTeamName(firstTeam, event.getFirstTeam()));
                holder.secondTeamName.setText(pickTeamName(secondTeam, event.getSecondTeam()));
                break;
            default:
                break;
        }
        boolean admin = user != null && user.isAdminOfEvent(event);
        // INVISIBLE rather than GONE keeps the icon's space in the layout. The icon appears only
        // for event admins and never on DISCOVER_LIVE_GAMES cards.
        holder.moreOptionIcon.setVisibility(admin && event.getEventLabel() != EventLabel.DISCOVER_LIVE_GAMES ? View.VISIBLE : View.INVISIBLE);
        if (EventCache.isUpcomingLabel(event.getEventLabel())) {
            // The value is negative once the start time has passed.
            long millis = event.getStartDate().getTime() - System.currentTimeMillis();
            // More than half a second ahead counts as not started. Minutes are truncated, so 3 min
            // 30 s ahead (210000 ms) shows 3 and 59 s ahead shows 0.
            if (millis > 500) {
                int minutesUntilStart = (int)TimeUnit.MILLISECONDS.toMinutes(millis);
                holder.liveEventWatchLive.setVisibility(View.GONE);
                // Under 4 minutes, the starting label with the minute count replaces the info
                // label.
                if (minutesUntilStart < 4) {
                    holder.eventInfoLabel.setVisibility(View.GONE);
                    holder.liveEventStartingLabel.setVisibility(View.VISIBLE);
                    holder.liveEventStartingLabel.setText(context.getString(R.string.feed_card_event_label_start_in_min, minutesUntilStart));
                } else {
                    holder.eventInfoLabel.setVisibility(View.VISIBLE);
                    holder.liveEventStartingLabel.setVisibility(View.GONE);
                }
            } else {
                // Once started, a live event shows the watch label on a highlighted background,
                // which onViewRecycled resets; otherwise the in-progress text is shown.
                holder.eventInfoLabel.setVisibility(View.GONE);
                if (EventCache.isLiveNow(event)) {
                    holder.liveEventStartingLabel.setVisibility(View.GONE);
                    holder.liveEventWatchLive.setVisibility(View.VISIBLE);
                    holder.constraintLayout.setBackgroundResource(R.color.feed_card_background_watch_live);
                } else {
                    holder.liveEventStartingLabel.setVisibility(View.VISIBLE);
                    holder.liveEventWatchLive.setVisibility(View.GONE);
                    holder.liveEventStartingLabel.setText(context.getString(R.string.feed_card_event_label_in_progress));
                }
            }
        } else if (EventCache.isTeamVideoLabel(event.getEventLabel()) || EventCache.isClipEvent(event) || EventCache.isFavoriteEvent(event))
        {
            holder.liveEventStartingLabel.setVisibility(View.GONE);
            holder.liveEventWatchLive.setVisibility(View.GONE);
            holder.eventInfoLabel.setVisibility(View.VISIBLE);
        } else {
            // Live cards support only upcoming, team-video, clip and favorite labels; any other
            // label throws during binding.
            throw new IllegalStateException("Redesign app_v2; Feature not implemented");
        }

        // Every branch above sets all three labels' visibility, so the anchoring below sees only
        // this bind's state.
        if (EventCache.hasHighlight(event)) {
            applyLiveLayout(holder);
            holder.highlightView.setVisibility(View.VISIBLE);
        } else {
            holder.highlightView.setVisibility(View.GONE);
            // Exactly one of the three labels is visible at this point, so the order of these
            // checks does not change the result.
            if (holder.liveEventWatchLive.getVisibility() == View.VISIBLE) {
                constrainEventInfo(holder.constraintLayout, holder.liveEventWatchLive.getId(), holder);
            } else if (holder.eventInfoLabel.getVisibility() == View.VISIBLE) {
                constrainEventInfo(holder.constraintLayout, holder.eventInfoLabel.getId(), holder);
            } else if (holder.liveEventStartingLabel.getVisibility() == View.VISIBLE) {
                constrainEventInfo(holder.constraintLayout, holder.liveEventStartingLabel.getId(), holder);
            }
        }
    }

    /**
     * Shows the spinner while the section reports isLoading; the load-more text is left as laid
     * out.
     */
    private void bindLoad(LoadViewHolder holder, int secIndex) {
        EventListHolder section = sections.get(secIndex);
        holder.progress.setVisibility(section.isLoading() ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds a video-style card in order: shared parts, team rows and scoreboard by event type,
     * downloaded and favorite icons, score text, background, download progress, action icons and
     * highlight anchoring.
     */
    private void bindVod(VodViewHolder vodViewHolder, Event event) {
        Log.d(logTag, "bindVodObject: " + event.getUniqueId() + "EventName:" + event.getName() + "DownloadId:"+ event.getDownloadId());
        Team firstTeam = findTeam(event.getFirstTeam());
        Team secondTeam = findTeam(event.getSecondTeam());
        bindGeneral(vodViewHolder, event, firstTeam, secondTeam);

        switch (event.getEventType()) {
            case OTHER:
                vodViewHolder.vodScoreBoard.setVisibility(View.GONE);
                vodViewHolder.firstTeamIcon.setVisibility(View.GONE);
                vodViewHolder.secondTeamIcon.setVisibility(View.GONE);
                vodViewHolder.firstTeamName.setVisibility(View.GONE);
                vodViewHolder.secondTeamName.setVisibility(View.GONE);
                break;
            case TRAINING:
                vodViewHolder.firstTeamIcon.setVisibility(View.VISIBLE);
                vodViewHolder.firstTeamName.setVisibility(View.VISIBLE);
                vodViewHolder.firstTeamName.setText(pickTeamName(firstTeam, event.getFirstTeam()));
                vodViewHolder.vodScoreBoard.setVisibility(View.GONE);
                vodViewHolder.secondTeamIcon.setVisibility(View.GONE);
                vodViewHolder.secondTeamName.setVisibility(View.GONE);
                break;
            case GAME:
                vodViewHolder.firstTeamIcon.setVisibility(View.VISIBLE);
                vodViewHolder.secondTeamIcon.setVisibility(View.VISIBLE);
                vodViewHolder.firstTeamName.setVisibility(View.VISIBLE);
                vodViewHolder.secondTeamName.setVisibility(View.VISIBLE);
                vodViewHolder.vodScoreBoard.setVisibility(View.VISIBLE);
                vodViewHolder.firstTeamName.setText(pickTeamName(firstTeam, event.getFirstTeam()));
                vodViewHolder.secondTeamName.setText(pickTeamName(secondTeam, event.getSecondTeam()));
                break;
            default:
                break;
        }

        // The downloaded icon appears only when isDownloaded is true and getDownloadId() is 0; a
        // non-zero id goes to progress tracking below instead.
        vodViewHolder.vodDownloadEvent.setVisibility((event.getDownloadId() == 0 && event.isDownloaded()) ? View.VISIBLE : View.GONE);
        vodViewHolder.vodFavoriteEvent.setVisibility(event.isFavorite() ? View.VISIBLE : View.GONE);
        // Both scores are needed; if either is missing, the placeholder string is shown instead.
        if (event.getFirstTeamScore() != null && event.getSecondTeamScore() != null) {
            // In this case the scores are passed second team first, so the placeholder receives
            // them in reverse order.
            if (SystemUtils.isRtlInDebugBuild(context)) {
                vodViewHolder.vodScoreBoard.setText(context.getString(R.string.feed_scoreboard_placeholder, event.getSecondTeamScore(), event.getFirstTeamScore()));
            } else {
                vodViewHolder.vodScoreBoard.setText(context.getString(R.string.feed_scoreboard_placeholder, event.getFirstTeamScore(), event.getSecondTeamScore()));
            }
        } else {
            vodViewHolder.vodScoreBoard.setText(R.string.feed_card_event_score_board_three_dot);
        }
        // card_dialog_background_default - normal color
        // feed_card_no_scoreboard_background - no score board background color
        final boolean admin = user != null && user.isAdminOfEvent(event);
        // The special background needs all three conditions: a team-video or favorite event, no
        // scoreboard, and an admin user. Otherwise the default colour is set explicitly so a
        // reused holder does not keep the special one.
        if ((EventCache.isTeamVideoLabel(event.getEventLabel()) || event.isFavorite()) && Event.doesntHaveScoreboard(event) && admin) {
            vodViewHolder.constraintLayout.setBackgroundResource(R.color.feed_card_no_scoreboard_background);
        } else {
            vodViewHolder.constraintLayout.setBackgroundResource(R.color.card_dialog_background_default);
        }

        // Progress cached from an earlier listener call is shown at once, before the tracker
        // reports again.
        DownloadingEvent de = downloadingEvents.get(event.getUniqueId());
        if (de != null)
        {
            showProgress(vodViewHolder, de);
        }

        if (event.getDownloadId() != 0) {
            if (downloadTracker != null)
            {
                // The listener captures this holder, so onViewRecycled has to unregister it. Its
                // event parameter is the DownloadingEvent and shadows the bound Event.
                vodViewHolder.progressListener = new DownloadingListener() {
                    @Override
                    public void onDownloading(String eventId, DownloadingEvent event) {
                        Log.d(getLogTag(), "onProgressUpdated: EventId:" + eventId + " Event:" + event);
                        // Caches the latest state so a later bind of this event can show it
                        // immediately.
                        downloadingEvents.put(eventId, event);
                        if (event.isFullyDownloaded()) {
                            hideProgress(vodViewHolder);
                        } else {
                            showProgress(vodViewHolder, event);
                        }
                    }
                };
                downloadTracker.registerView(event.getUniqueId(), vodViewHolder.progressListener);
            }

        } else {
            // With no download id, any progress left over from the holder's previous event is
            // cleared.
            hideProgress(vodViewHolder);
        }

        // Unlike on live cards, the options icon is always visible on video cards.
        vodViewHolder.moreOptionIcon.setVisibility(View.VISIBLE);
        if (EventCache.isTeamVideoLabel(event.getEventLabel()) || EventCache.isClipEvent(event) || EventCache.isFavoriteEvent(event) || EventCache.isDownloadedEvent(event)) {
            vodViewHolder.eventInfoLabel.setVisibility(View.VISIBLE);
        }

        // The icons are created only the first time they are visible on a holder and are kept
        // across later binds.
        applyActionIcons(context, vodViewHolder);

        // Without a highlight, the else branch anchors the info label and badge to the card's
        // bottom with a spread chain instead of the packed chain used here.
        if (EventCache.hasHighlight(event)) {
            vodViewHolder.highlightView.setVisibility(View.VISIBLE);
            vodViewHolder.constraintLayout.requestLayout();
            // anchor the info and permission labels to the highlight view
            android.support.constraint.ConstraintSet set = new android.support.constraint.ConstraintSet();
            set.clone(vodViewHolder.constraintLayout);
            set.setVerticalChainStyle(vodViewHolder.eventInfoLabel.getId(), 2);
            set.connect(vodViewHolder.eventInfoLabel.getId(), 4, vodViewHolder.highlightView.getId(), 3);
            set.connect(vodViewHolder.eventPermission.getId(), 4, vodViewHolder.highlightView.getId(), 3);
            set.applyTo(vodViewHolder.constraintLayout);
        } else {
            vodViewHolder.highlightView.setVisibility(View.GONE);
            constrainEventInfo(vodViewHolder.constraintLayout, vodViewHolder.eventInfoLabel.getId(), vodViewHolder);
        }
    }

    /**
     * Returns the full team from teamsById for the event's team id, or null when the id is blank
     * or not in the map; team itself must not be null.
     */
    private Team findTeam(Team team) {
        if (ValidationUtils.isNotBlank(team.getId())) {
            return teamsById.get(team.getId());
        } else {
            return null;
        }
    }

    /**
     * Builds "date | detail". Upcoming events get the start time. Team-video, favorite and
     * downloaded events get the duration with MINUTES, clips get it with SECONDS, and
     * demo-labelled events with MINUTES. Anything else throws.
     */
    private String buildInfoText(Event event) {
        StringBuilder info = new StringBuilder();
        EventCache.appendDateLabel(event, info);
        info.append(" | ");
        //date | time
        if (EventCache.isUpcomingLabel(event.getEventLabel())) {
            info.append(event.getTimeFormatted());
        } else if (!EventCache.isTeamVideoLabel(event.getEventLabel()) && !EventCache.isFavoriteEvent(event) && !EventCache.isDownloadedEvent(event)) {
            if (EventCache.isClipEvent(event)) {
                info.append(UiUtils.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.SECONDS));
            } else {
                if (EventCache.isDemoLabel(event.getEventLabel())) {
                    info.append(UiUtils.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.MINUTES));
                } else {
                    throw new IllegalStateException("Redesign app_v2; Feature not implemented");
                }
            }
        } else {
            info.append(UiUtils.formatDuration(context, TimeUnit.MILLISECONDS, event.getDuration(), TimeUnit.MINUTES));
        }
        return info.toString();
    }

    /**
     * Returns the first section whose running total through it is greater than position, or
     * sections.size() if none is. getSectionOffset uses the same test, and the two must stay in
     * step.
     */
    private int getSectionIndex(int position) {
        int ret = 0;
        int secIndex = 0;
        // Example: with item counts 3 and 2, position 4 fails 0 + 3 > 4, then passes 3 + 2 > 4,
        // and 1 is returned.
        for (EventListHolder sec : sections) {
            if (ret + sec.getItemCount() > position)
                return secIndex;
            ret+=sec.getItemCount();
            secIndex++;
        }
        return secIndex;
    }

    /**
     * Subtracts the rows of all earlier sections; with counts 3 and 2, position 4 gives 1. Past
     * the last section it returns 0.
     */
    private int getSectionOffset(int position) {
        int ret = 0;
        for (EventListHolder sec : sections) {
            if (ret + sec.getItemCount() > position)
                return position - ret;
            ret+=sec.getItemCount();
        }
        return 0;
    }

    /**
     * Prefers the non-blank name of the full team found by findTeam and otherwise falls back to
     * the event's own team object, which must not be null.
     */
    private String pickTeamName(Team team, Team teamLite) {
        if (team != null && ValidationUtils.isNotBlank(team.getName())) {
            return team.getName();
        }
        return teamLite.getName();
    }

    /**
     * Holds the footer view; nothing is bound into it.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder
    {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Shown for a section with no events; it has no bound fields.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        EmptyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class LoadViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.loadMore)
        TextView loadMore;
        @BindView(R.id.progress)
        ProgressBar progress;
        @BindView(R.id.main_layout)
        FrameLayout frameLayout;

        LoadViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Shared card holder. Its fields are package visible so the ViewBinding classes can assign
     * them directly.
     */
    public static class GeneralViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.event_name)
        public TextView eventName;
        @BindView(R.id.event_info_label)
        TextView eventInfoLabel;
        @BindView(R.id.sport_type_icon)
        ImageView spotTypeIcon;
        @BindView(R.id.more_option_icon)
        ImageView moreOptionIcon;
        @BindView(R.id.first_team_icon)
        ImageView firstTeamIcon;
        @BindView(R.id.second_team_icon)
        ImageView secondTeamIcon;
        @BindView(R.id.second_team_name)
        TextView secondTeamName;
        @BindView(R.id.first_team_name)
        TextView firstTeamName;
        @BindView(R.id.root_card_view)
        CardView rootCardView;
        @BindView(R.id.event_permission)
        TextView eventPermission;
        @BindView(R.id.highlight_view)
        RelativeLayout highlightView;
        @BindView(R.id.constraint_layout)
        ConstraintLayout constraintLayout;
        /**
         * The same view that was passed to the constructor, which the base class also keeps as
         * itemView.
         */
        final View itemView;
        /**
         * The event last bound here. bindGeneral sets it, and the click, recycle and progress code
         * read it.
         */
        Event event;

        GeneralViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            itemView = view;
        }
    }

    static class VodViewHolder extends GeneralViewHolder {
        @BindView(R.id.vod_score_board)
        TextView vodScoreBoard;
        @BindView(R.id.vod_downloaded_event)
        ImageView vodDownloadEvent;
        @BindView(R.id.vod_favorite_event)
        ImageView vodFavoriteEvent;
        @BindView(R.id.vod_downloading_event)
        ImageView downloadingIcon;
        @BindView(R.id.downloaded_size)
        TextView downloadedSize;
        // listener registered for this holder's download progress
        DownloadingListener progressListener;

        VodViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    static class LiveViewHolder extends GeneralViewHolder {
        @BindView(R.id.event_starting_label)
        TextView liveEventStartingLabel;
        @BindView(R.id.event_watch_live)
        TextView liveEventWatchLive;

        LiveViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Stops the download animation before dropping the drawable, then hides the percentage and the
     * icon. showProgress relies on the icon becoming GONE here to restart the animation next time.
     */
    private void hideProgress(VodViewHolder holder) {
        Log.d(logTag, "noProgressIndicator: " + holder.event.getUniqueId());
        holder.downloadedSize.setVisibility(View.GONE);
        Drawable drawable = holder.downloadingIcon.getDrawable();
        if (drawable != null && (drawable instanceof android.support.graphics.drawable.AnimatedVectorDrawableCompat)) {
            ((android.support.graphics.drawable.AnimatedVectorDrawableCompat) drawable).stop();
        }
        holder.downloadingIcon.setImageDrawable(null);
        holder.downloadingIcon.setVisibility(View.GONE);
    }

    private void bindClickListener(View view, Event event) {
        view.setTag(event);
        view.setOnClickListener(itemClickListener);
    }

    private void loadTeamLogo(ImageView intoView, Team team) {
        requestManager.clear(intoView);
        if (team != null && ValidationUtils.isNotBlank(team.getSmallestLogo())) {
            requestManager.load(team.getSmallestLogo())
                    .apply(logoOptions)
                    .into(intoView);
        } else {
            intoView.setImageDrawable(placeholderIcon);
        }
    }

    /**
     * Shows the percentage and the animated icon while the download is valid and incomplete, and
     * hides both otherwise.
     */
    private void showProgress(VodViewHolder holder, DownloadingEvent event) {
        Log.d(logTag, "showProgressIndicator: " + holder.event.getUniqueId());
        if (event.isValid() && !event.allDownloaded()) {
            holder.downloadedSize.setVisibility(View.VISIBLE);
            // Example: 3,500,000 of 10,000,000 gives 35, shown as "35%". Integer division
            // truncates, and a total of zero would throw ArithmeticException.
            long percents = event.getDownloaded() * 100L / (event.getTotal());
            // Negative results are clamped to 0.
            if (percents < 0) {
                percents = 0;
            }
            // Locale.ENGLISH keeps Western digits whatever the device locale is.
            holder.downloadedSize.setText(String.format(Locale.ENGLISH, "%1$d%%", percents));
            // The animation is created and started only when the icon turns visible, so repeated
            // progress reports do not restart it.
            if (holder.downloadingIcon.getVisibility() != View.VISIBLE) {
                holder.downloadingIcon.setVisibility(View.VISIBLE);
                android.support.graphics.drawable.AnimatedVectorDrawableCompat ad = android.support.graphics.drawable.AnimatedVectorDrawableCompat.create(context, R.drawable.download_animated);
                if (ad != null) {
                    ad.setTint(context.getResources().getColor(R.color.opacity50_general_blue_gray));
                    holder.downloadingIcon.setImageDrawable(ad);
                    ad.start();
                } else {
                    // The icon stays visible but has no drawable.
                    Log.i(logTag, "Can not parse animated drawable. Events Adapter.");
                }
            }
        } else {
            hideProgress(holder);
        }
    }

    /**
     * Chain style 0 is CHAIN_SPREAD and 4 is BOTTOM in ConstraintSet. This replaces the packed
     * chain that a highlight bind may have left on a reused holder's label. Callers pass the
     * holder's own layout as constraintLayout.
     */
    private void constrainEventInfo(ConstraintLayout constraintLayout, int viewId, GeneralViewHolder holder) {
        // anchor the given label and the permission label to the card's bottom
        android.support.constraint.ConstraintSet set = new android.support.constraint.ConstraintSet();
        set.clone(constraintLayout);
        set.setVerticalChainStyle(viewId, 0);
        set.connect(viewId, 4, holder.constraintLayout.getId(), 4);
        set.connect(holder.eventPermission.getId(), 4, holder.constraintLayout.getId(), 4);
        set.applyTo(constraintLayout);
    }

    /**
     * Sets the downloaded and favorite drawables only while the icon is visible and still empty,
     * so each holder creates them once and keeps them when they are later hidden and shown again.
     */
    private void applyActionIcons(Context context, VodViewHolder holder) {
        if (holder.vodDownloadEvent.getVisibility() == View.VISIBLE && holder.vodDownloadEvent.getDrawable() == null) {
            VectorDrawableCompat downloadIco = UiUtils.getCachedDrawable(context, R.drawable.icv_event_dialog_offline_pressed);
            downloadIco.setTint(context.getResources().getColor(R.color.opacity50_general_blue_gray));
            holder.vodDownloadEvent.setImageDrawable(downloadIco);
        }

        if (holder.vodFavoriteEvent.getVisibility() == View.VISIBLE && holder.vodFavoriteEvent.getDrawable() == null) {
            holder.vodFavoriteEvent.setImageDrawable(UiUtils.getCachedTintedDrawable(context, R.color.general_blue_gray, R.drawable.icv_menu_dialog_favorite));
        }
    }
}
