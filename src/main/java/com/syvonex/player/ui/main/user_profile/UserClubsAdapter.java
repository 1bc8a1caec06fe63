/*
 * Feeds a RecyclerView one flat list built from three club lists: admin clubs first, then member
 * clubs, then, only when pending clubs exist, a title row followed by the request rows. Every
 * position method (getClubAt, indexOfClub, getItemViewType, getPendingClubAt) recomputes offsets
 * from the current list sizes. The lists must therefore not change between a count and the
 * matching notify call. View types 1 to 4 choose the admin, request, member and title holders,
 * onBindViewHolder fills them, and Glide loads the logos. Shared maps track clubs with a leave in
 * progress, per-club pending join counts and cached logo URLs.
 */
package com.syvonex.player.ui.main.user_profile;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.management.users.ClubStatisticInfo;
import com.syvonex.player.ui.splash.AboutActivity;
import com.syvonex.player.view.SectionedAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syvonex.socialgoal.R;

public class UserClubsAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
  public static final String TAG = UserClubsAdapter.class.getSimpleName();

  /**
   * May be null, in which case the row click handlers do nothing.
   */
  private final ClubActionListener listener;
  private final Handler handler;
  /**
   * Maps club ID to the pending join request count last reported by updateStatistics. Admin rows
   * show a badge when the stored count is above zero.
   */
  private Map<String, Integer> pendingCounts = new HashMap<>();

  private Context context;

  /**
   * Maps club ID to the first logo URL found for it and is used only for request rows. Entries are
   * only ever added.
   */
  private final Map<String, String> logoUrlCache = new HashMap<>();
  private RequestManager requestManager;

  public interface ClubActionListener {
    void onClubClicked(Club club);
    void onLeaveClicked(Club club);
  }

  /**
   * Clubs with a leave action under way, keyed by club ID. A leave click on a club in this map is
   * skipped and logged.
   */
  private final HashMap<String, Club> processingClubs = new HashMap<>();

  /**
   * Loaded on the first logo bind and reused for every later row, both as the placeholder and as
   * the image shown when there is no URL.
   */
  private VectorDrawableCompat placeholderDrawable;

  private List<Club> pendingClubs;
  private List<Club> memberClubs;
  private List<Club> adminClubs;

  /**
   * Constructor.
   * Creates new instance of UserClubsAdapter.
   */
  public UserClubsAdapter(Context context, List<Club> currentPlayingUsers, List<Club> requestsClubs, List<Club> pendingClubs, ClubActionListener listener) {
    SystemUtils.checkNotNull(currentPlayingUsers, "List of notifications can not be null");
    SystemUtils.checkNotNull(currentPlayingUsers, "List of clubs can not be null");
    SystemUtils.checkNotNull(requestsClubs, "List of admin clubs can not be null");
    SystemUtils.checkNotNull(pendingClubs, "List of pending clubs can not be null");

    // The adapter keeps the caller's lists, not copies. Changes the caller makes show up on the
    // next count or bind once the adapter is notified.
    this.pendingClubs = pendingClubs;
    this.memberClubs = currentPlayingUsers;
    this.adminClubs = requestsClubs;

    this.listener = listener;
    this.context = context;

    this.handler = new Handler();
    // Glide.with(context) ties image requests to the lifecycle of that context.
    this.requestManager = Glide.with(context);
  }

  /**
   * Adds the club to processingClubs and redraws its row if the row is shown, so leave clicks on
   * it are skipped until unmarkClubProcessing removes it.
   */
  public void markClubProcessing(Club club) {
    processingClubs.put(club.getClubID(), club);

    int index = indexOfClub(club.getClubID());
    if (index != RecyclerView.NO_POSITION) {
      notifyItemChanged(index);
    }
  }

  public void unmarkClubProcessing(Club club) {
    processingClubs.remove(club.getClubID());
    int index = indexOfClub(club.getClubID());
    if (index != RecyclerView.NO_POSITION) {
      notifyItemChanged(index);
    }
  }

  /**
   * Maps a flat position back to a club. With 2 admin, 3 member and 4 pending clubs, positions 0-1
   * are admin, 2-4 are member, 5 is the title (null), and 6-9 are pending at index position minus
   * 6.
   */
  public Club getClubAt(int position) {
    int adminCount = adminClubs.size();
    int memberCount = memberClubs.size();
    if (position < adminCount) {
      return adminClubs.get(position);
    } else if (position >= adminCount && position < adminCount + memberCount) {
      return memberClubs.get(position - adminCount);
    } else if (position == memberCount + adminCount) {
      return null; // this is title for pending requests
    } else {
      return pendingClubs.get(position - adminCount - memberCount - 1);
    }
  }

  /**
   * Inverse of getClubAt. It searches the lists in display order and adds the sizes of the earlier
   * sections, returning NO_POSITION when no list holds the ID. With 2 admin and 3 member clubs,
   * the first pending club sits at 2 + 3 + 1 = 6.
   */
  public int indexOfClub(String clubID) {

    for (int index = 0; index < adminClubs.size(); index++) {
      if (adminClubs.get(index).getClubID().equals(clubID)) {
        return index;
      }
    }

    int result = adminClubs.size();
    for (int index = 0; index < memberClubs.size(); index++) {
      if (memberClubs.get(index).getClubID().equals(clubID)) {
        return index + result;
      }
    }

    result += memberClubs.size();
    // add title for pending requests
    if (pendingClubs.size() > 0) result++;
    for (int index = 0; index < pendingClubs.size(); index++) {
      if (pendingClubs.get(index).getClubID().equals(clubID)) {
        return index + result;
      }
    }

    return RecyclerView.NO_POSITION;
  }

  /**
   * Returns the first club with this ID, searching admin, then member, then pending clubs, or null
   * if none matches. IDs are compared with equals on each club's ID, so a club with a null ID
   * throws.
   */
  public Club findClub(String clubID) {
    for (int index = 0; index < adminClubs.size(); index++) {
      if (adminClubs.get(index).getClubID().equals(clubID)) {
        return adminClubs.get(index);
      }
    }

    for (int index = 0; index < memberClubs.size(); index++) {
      if (memberClubs.get(index).getClubID().equals(clubID)) {
        return memberClubs.get(index);
      }
    }

    for (int index = 0; index < pendingClubs.size(); index++) {
      if (pendingClubs.get(index).getClubID().equals(clubID)) {
        return pendingClubs.get(index);
      }
    }

    return null;
  }

  @Override
  public int getItemCount() {

    int adminClubsSize = adminClubs.size();
    int memberClubsSize = memberClubs.size();
    int pendingClubsSize = pendingClubs.size();

    // The title row counts only when pending clubs exist. For example, 2 admin, 3 member and 4
    // pending give 2 + 3 + 5 = 10 rows, while with no pending clubs the same lists give 5.
    int overallCount = adminClubsSize + memberClubsSize + (pendingClubsSize == 0 ? 0 : pendingClubsSize + 1);

    // Every count call also shows the empty view when all three lists are empty and hides it
    // otherwise.
    int visibility = overallCount == 0 ? View.VISIBLE : View.GONE;
    setEmptyViewVisibility(visibility);

    return overallCount;
  }

  @Override
  public long getItemId(int position) {
    Club club = getClubAt(position);
    // The title row has no club and gets ID 0. Club rows use the ID string's hash code, so two
    // different club IDs can produce the same item ID.
    if (club == null) return 0L;

    return club.getClubID().hashCode();
  }

  @Override
  public int getItemViewType(int position) {
    // Types are 1 for admin, 3 for a joined member, 4 for the request title and 2 for a request
    // row.
    int viewType = -1;
    if (position < adminClubs.size()) {
      viewType = 1;
    } else if (position < adminClubs.size() + memberClubs.size()) {
      if (memberClubs.get(position - adminClubs.size()).getStatus() == ClubStatus.JOINED) {
        viewType = 3;
      }
    } else if (position == adminClubs.size() + memberClubs.size()) {
      viewType = 4;
    } else if (position <= adminClubs.size() + memberClubs.size() + pendingClubs.size()) {
      viewType = 2;
    }
    return viewType;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    int position2 = position;

    // The view type picks both the holder cast and the list to read, so it must match the type the
    // holder was created with.
    int itemViewType = getItemViewType(position);
    switch (itemViewType) {
      case 4: {
        EventTitleViewHolder vh = (EventTitleViewHolder) holder;
        vh.titleView.setText(R.string.clubs_label_requests);
        break;
      }
      case 1: {

        // show admin club
        final Club club = adminClubs.get(position);
        MyClubViewHolder vh = (MyClubViewHolder) holder;
        vh.nameView.setText(club.getName());
        // A fresh listener is set on every bind so it captures the club now at this position,
        // replacing the one from the holder's earlier use.
        vh.moveLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (listener != null) {
              // The view stays disabled only while the synchronous listener call runs and is
              // enabled again as soon as it returns.
              v.setEnabled(false);

              listener.onClubClicked(club);

              v.setEnabled(true);
            }
          }
        });

        final Integer pendingCount = pendingCounts.get(club.getClubID());
        // Counts come from updateStatistics. A missing or zero count clears the badge and makes it
        // INVISIBLE, which keeps its layout space.
        if (pendingCount != null && pendingCount > 0) {
          vh.countView.setText(String.valueOf(pendingCount));
          vh.countView.setVisibility(View.VISIBLE);
        } else {
          vh.countView.setText(null);
          vh.countView.setVisibility(View.INVISIBLE);
        }

        vh.statusView.setText(R.string.admin);
        String logoUrl = club.getLogoUrl();
        loadClubLogo(vh.logoView, logoUrl);

        break;
      }
      case 3: {

        final Club club = memberClubs.get(position - adminClubs.size());
        ClubMemberViewHolder vh = (ClubMemberViewHolder) holder;
        vh.clubName.setText(club.getName());

        vh.leaveAction.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A club marked with markClubProcessing never reaches onLeaveClicked until it is
            // unmarked.
            if (listener != null && !processingClubs.containsKey(club.getClubID())) {
              v.setEnabled(false);

              listener.onLeaveClicked(club);

              v.setEnabled(true);
            } else {
              Log.i(TAG, " Leave club skipped; Processing");
            }
          }
        });
        vh.userStatus.setText(R.string.club_member);
        String logoUrl = club.getLogoUrl();
        loadClubLogo(vh.clubLogo, logoUrl);

        break;
      }
      case 2: {
        // position2 equals position. getPendingClubAt subtracts the admin and member counts and
        // one for the title row.
        Club notification = getPendingClubAt(position2);

        PersonalViewHolder vh = (PersonalViewHolder) holder;
        if (notification != null) {
          // Request rows get the logo URL through logoUrlCache, so the first URL found for a club
          // ID is reused on later binds.
          String logoUrl = getCachedLogoUrl(notification.getClubID());
          // loadClubLogo returns the row view's context, which is used here to read the status
          // colours.
          final Context context = loadClubLogo(vh.clubLogo, logoUrl);

          vh.clubName.setText(notification.getName());

          final ClubStatus status = notification.getStatus();
          // Only PENDING and REJECTED set the status chip and texts. For JOINED or any other
          // status these views keep whatever they last showed.
          switch (status) {

            case PENDING: {
              vh.requestStatus.setBackgroundResource(R.drawable.clubs_request_status_pending);
              vh.requestStatus.setText(R.string.pending);
              vh.requestStatus.setTextColor(context.getResources().getColor(R.color.clubs_request_pending));

              vh.userStatus.setText(R.string.clubs_label_pending);
              break;
            }

            case REJECTED: {
              vh.requestStatus.setBackgroundResource(R.drawable.clubs_request_status_denied);
              vh.requestStatus.setText(R.string.rejected);
              vh.requestStatus.setTextColor(context.getResources().getColor(R.color.clubs_request_denied));

              vh.userStatus.setText(R.string.clubs_label_denied);
              break;
            }

            case JOINED:
            default:
              break;
          }
        }
        break;
      }
      default: {
        Log.e(TAG, "Undefined itemViewType in BindViewHolder; itemViewType = " + itemViewType);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemViewType) {

    // Holder classes follow the numbers from getItemViewType. Any other value is logged before
    // null is returned.
    switch (itemViewType) {
      case 1:
        return new MyClubViewHolder(parent);
      case 2:
        return new PersonalViewHolder(parent);
      case 3:
        return new ClubMemberViewHolder(parent);
      case 4:
        return new EventTitleViewHolder(parent);
      default: {
        Log.e(TAG, "Undefined itemViewType in CreateViewHolder; viewType = " + itemViewType);
      }
    }
    return null;
  }

  /**
   * These setters only swap the list reference. Counts and positions come from these lists, so the
   * caller must notify the adapter afterwards.
   */
  public void setAdminClubs(List<Club> adminClubs) {
    this.adminClubs = adminClubs;
  }

  public void setPendingClubs(List<Club> pendingClubs) {
    this.pendingClubs = pendingClubs;
  }

  public void setMemberClubs(List<Club> memberClubs) {
    this.memberClubs = memberClubs;
  }

  /**
   * Stores the club's latest pending count and redraws only what needs it. The first statistic
   * stored refreshes every admin row (positions 0 to adminCount - 1). Later ones redraw the club's
   * row when the club is new with a count above zero, or when its count differs from the stored
   * one. For example, stored 3 and new 3 cause no redraw, while stored 3 and new 0 redraw the row
   * and hide the badge.
   */
  public void updateStatistics(final ClubStatisticInfo clubStatisticInfo) {

    if (pendingCounts.isEmpty()) {
      pendingCounts.put(clubStatisticInfo.clubId, clubStatisticInfo.usersMetadata.pendingCount);
      notifyItemRangeChanged(0, adminClubs.size());
    } else {
      Integer pendingCount = pendingCounts.get(clubStatisticInfo.clubId);
      pendingCounts.put(clubStatisticInfo.clubId, clubStatisticInfo.usersMetadata.pendingCount);
      if (pendingCount == null) {
        if (clubStatisticInfo.usersMetadata.pendingCount > 0) {
            Log.d(TAG, "showMetadata: " + clubStatisticInfo.usersMetadata.pendingCount);
            int indexOfClub = indexOfClub(clubStatisticInfo.clubId);
            if (indexOfClub != RecyclerView.NO_POSITION) notifyItemChanged(indexOfClub);

        }
      } else if (pendingCount != clubStatisticInfo.usersMetadata.pendingCount) {
        int indexOfClub = indexOfClub(clubStatisticInfo.clubId);
        if (indexOfClub != RecyclerView.NO_POSITION) notifyItemChanged(indexOfClub);
      }
    }
  }

  /**
   * Clears any earlier Glide request on the view first, so a recycled row cannot later receive the
   * logo of the club it showed before. A blank URL shows the placeholder without starting a
   * request.
   */
  private Context loadClubLogo(ImageView view, String logoUrl) {
    Context context = view.getContext();
    if (placeholderDrawable == null) placeholderDrawable = UiUtils.getCachedDrawable(context, R.drawable.icv_team_name_placeholder);
    requestManager.clear(view);

    if (ValidationUtils.isNotBlank(logoUrl)) {
      // The logo is sized to a square whose side is clubs_layout_item_sport_type, fitted inside it
      // with centerInside, and disk-cached as Glide's AUTOMATIC strategy decides.
      RequestOptions requestOptions = new RequestOptions()
          .placeholder(placeholderDrawable)
          .override(context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type),
              context.getResources().getDimensionPixelSize(R.dimen.clubs_layout_item_sport_type))
          .priority(Priority.NORMAL)
          .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
          .centerInside();

      requestManager.load(logoUrl).apply(requestOptions).into(view);
    } else {
      view.setImageDrawable(placeholderDrawable);
    }
    return context;
  }

  /**
   * Returns null when there are no pending clubs. Otherwise the position must fall within the
   * request rows, since the index is the position minus the admin count, the member count and one
   * for the title.
   */
  private Club getPendingClubAt(int position) {
    if (pendingClubs.size() == 0) return null;

    return pendingClubs.get(position - memberClubs.size() - adminClubs.size() - 1);
  }

  /**
   * On a miss it fills the cache from findClub. A club that is not found returns null and is not
   * cached, so it is searched again next time. A club whose URL is null is cached with null and
   * returned from the cache afterwards.
   */
  private String getCachedLogoUrl(String clubId) {
    if (logoUrlCache.containsKey(clubId)) return logoUrlCache.get(clubId);
    Club club = findClub(clubId);
    if (club != null) {
      logoUrlCache.put(clubId, club.getLogoUrl());
      return club.getLogoUrl();
    }

    return null;
  }

  /**
   * Row for a joined member club, inflated from item_user_club, with its views bound by
   * ButterKnife.
   */
  public static class ClubMemberViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.club_logo)
    ImageView clubLogo;

    @BindView(R.id.club_name)
    TextView clubName;

    @BindView(R.id.user_status)
    TextView userStatus;

    @BindView(R.id.leave_action)
    Button leaveAction;

    public ClubMemberViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_club, parent, false));

      ButterKnife.bind(this, itemView);
    }

  }

  /**
   * Row for an admin club. Its views are looked up directly with findViewById instead of
   * annotations.
   */
  public static class MyClubViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;
    public final TextView statusView;
    public final ImageView logoView;
    public final TextView countView;
    public final ViewGroup moveLayout;

    public MyClubViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_club, parent, false));

      nameView = (TextView) itemView.findViewById(R.id.club_name);
      statusView = (TextView) itemView.findViewById(R.id.user_status);
      logoView = (ImageView) itemView.findViewById(R.id.clubLogo);
      countView = (TextView) itemView.findViewById(R.id.count_of_notifications);
      moveLayout = (ViewGroup) itemView.findViewById(R.id.move_layout);

    }
  }

  public static class EventTitleViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;

    /**
     * Counts taps on the request title. The count lives in each holder, so a newly created holder
     * starts again from 0.
     */
    private int tapCount;

    public EventTitleViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_event_title, parent, false));
      titleView = (TextView) itemView.findViewById(android.support.v4.R.id.title);

      titleView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onTitleTapped();
        }
      });
      tapCount = 0;
    }


    /**
     * The check runs before the increment, so the About screen opens on the sixth tap, when
     * tapCount has reached 5. The count then resets to 0 and is incremented to 1, so each later
     * opening takes five more taps.
     */
    void onTitleTapped() {
      if (tapCount == 5) {
        Context context = itemView.getContext();
        context.startActivity(new Intent(context, AboutActivity.class));

        tapCount = 0;
      }

      tapCount++;
    }
  }

  /**
   * Row for a pending or rejected request, inflated from item_personal_notification. Unlike the
   * other holders it is an inner class, so each instance holds a reference to the adapter.
   */
  public class PersonalViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.club_logo)
    ImageView clubLogo;

    @BindView(R.id.club_name)
    TextView clubName;

    @BindView(R.id.request_status)
    TextView requestStatus;

    @BindView(R.id.user_status)
    TextView userStatus;

    public PersonalViewHolder(ViewGroup parent) {
      super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_notification, parent, false));

      ButterKnife.bind(this, itemView);
    }
  }
}
