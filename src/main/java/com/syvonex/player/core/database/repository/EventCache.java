/*
 * Keeps event records in a Realm database and answers questions about events and their downloads.
 * Static helpers classify events by EventLabel, pick logos and date labels, and compute the delta
 * sent to the server when an event is edited. Instance methods read and write EventModel rows
 * through the shared realm field. Server responses enter through the replace and upsert methods,
 * which map each EventEntity and keep a live flag already stored for the same event. Downloads are
 * DOWNLOADED_VIDEOS rows whose downloadId is non-zero while running and 0 once finished, and their
 * local paths are copied onto, or cleared from, the remote rows sharing the event's uniqueId.
 */
package com.syvonex.player.core.database.repository;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.core.TimeConstants;
import com.syvonex.player.core.analytics.MixpanelHelper;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.analytics.PlayerTypes;
import com.syvonex.player.core.api.model.events.CreateUpdateEventData;
import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.api.model.events.GetEventsEntity;
import com.syvonex.player.core.model.EventModel;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.EventType;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.core.presentation.panorama.PresentationEventHandler;
import com.syvonex.player.core.util.DownloadPathHelper;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.Settings;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.sdk.StreamType;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.exceptions.RealmException;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import static com.syvonex.player.core.presentation.model.EventLabel.DISCOVER_LIVE_GAMES;
import static com.syvonex.player.core.presentation.model.EventLabel.DOWNLOADED_VIDEOS;
import static com.syvonex.player.core.presentation.model.EventLabel.FAVORITE;
import static com.syvonex.player.core.presentation.model.EventLabel.MORE_VIDEOS;
import static com.syvonex.player.core.presentation.model.EventLabel.MY_CLIPS;
import static com.syvonex.player.core.presentation.model.EventLabel.MY_TEAM;
import static com.syvonex.player.core.presentation.model.EventLabel.UPCOMING;
import static com.syvonex.player.core.presentation.model.Permission.ALL;
import static com.syvonex.player.core.presentation.model.Permission.CLUB;
import static com.syvonex.player.core.util.MediaFormatter.isNotEmpty;
import static com.syvonex.player.core.util.MediaFormatter.isNullOrEmpty;

public class EventCache {

    /**
     * Shared by every instance method. Realm instances are confined to the thread that opened
     * them, so calls other than the two async transactions must come from that thread.
     */
    public final Realm realm;

    public EventCache(Realm realm) {
        this.realm = realm;
    }

    /**
     * True when downloadId is 0. Other methods here treat 0 on a stored download row as finished,
     * so this test alone does not tell a finished download from an event that was never
     * downloaded.
     */
    public static boolean isNotDownloaded(Event event) {
        return event.getDownloadId() == 0;
    }

    public static void appendDateLabel(Event event, StringBuilder builder) {
        // Positive for past start dates and negative for future ones; the start date must be
        // non-null. TimeUnit.toDays truncates toward zero, so anything under 48 hours either way
        // gives -1, 0 or 1. Example: 36 hours ago is 129,600,000 ms, which becomes 1 day and takes
        // the relative branch, while 50 hours ago becomes 2 and falls back to the formatted date.
        long dateDifferenceMS = System.currentTimeMillis() - event.getStartDate().getTime();
        int dayDifference = (int) TimeUnit.MILLISECONDS.toDays(dateDifferenceMS);
        if(dayDifference < 2 && dayDifference > -2) {
            // Relative wording from Android DateUtils at day resolution, measured against the
            // current time.
            builder.append(DateUtils.getRelativeTimeSpanString(event.getStartDate().getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS));
        } else {
            // Events two or more whole days away in either direction use the event's own formatted
            // date.
            builder.append(event.getDateFormatted());
        }
    }

    /**
     * Swaps each team for the entry in allTeamsMap with the same id, and leaves a team in place
     * when the map has no entry for it. Both teams must be non-null; the same Event instance is
     * changed and returned.
     */
    public static Event resolveTeams(Event event, Map<String, Team> allTeamsMap) {
        Team firstTeam = allTeamsMap.get(event.getFirstTeam().getId());
        if (firstTeam != null) {
            event.setFirstTeam(firstTeam);
        }

        Team secondTeam = allTeamsMap.get(event.getSecondTeam().getId());
        if (secondTeam != null) {
            event.setSecondTeam(secondTeam);
        }

        return event;
    }

    /**
     * Null-tolerant read of downloadId, used by maxDownloadIdOf so absent rows count as 0.
     */
    public static long downloadIdOrZero(EventModel event) {
        return event == null ? 0 : event.getDownloadId();
    }

    /**
     * Picks the download row that fits the wanted quality from one event's rows. A single row is
     * returned whatever its type. With several rows an exact type match returns at once; otherwise
     * the last HD row (type 0) seen is returned, or null when there is none. Example: rows of
     * types 1 and 0 with HIGHLIGHT asked give the type-0 row. An empty result enters the loop
     * branch, iterates nothing and gives null.
     */
    @Nullable
    private static EventModel selectDownloadForQuality(RealmResults<EventModel> downloads, StreamType quality) {
        if (downloads.size() == 1) {
            return downloads.get(0);
        } else {
            // multiple downloads for same event - resolve by quality
            EventModel result = null;
            for (EventModel download : downloads) {
                // Download types are 0 for HD, 1 for panoramic and 2 for highlight, the same codes
                // the other switches in this class use.
                switch (download.getDownloadType()) {
                    case 0: // HD
                        if (StreamType.HD.equals(quality)) {
                            return download;
                        }
                        // The HD row is kept only as a fallback, so a later row that matches the
                        // asked quality exactly still wins.
                        result = download;
                        break;
                    case 1: // panoramic
                        if (StreamType.PANORAMIC.equals(quality)) {
                            return download;
                        }
                        break;
                    case 2: // highlight
                        if (StreamType.HIGHLIGHT.equals(quality)) {
                            return download;
                        }
                        break;
                    default:
                        Log.e("EventsHelper", "Wrong download type = " + download.getDownloadType());
                        break;
                }
            }
            return result;
        }
    }

    /**
     * Applies difference function to two same objects.
     * Returns {@code null} if objects are equals, and {@code left} object if not
     *
     * @param left  The first object involved in the difference calculation
     * @param right The second object involved in the difference calculation
     * @param <K> the type of objects that are diff
     * @return {@code null} if objects are equal, and left object if not
     */
    private static <K> K nullIfEqual(K left, K right) {
        // A null on either side returns left unchanged: a null server value stays null, and a
        // value compared against a missing local one counts as changed. Example: left 'A' and
        // right null give 'A'; 'A' against 'A' gives null.
        if ((left == null) || (right == null)) {
            return left;
        }
        return left.equals(right) ? null : left;
    }

    /**
     * Like {@link EventCache#nullIfEqual(Object, Object)}, but compares {@code left} and
     * {@code right} and returns {@code mapper} if they are different
     *
     * @param left  The first object involved in the difference calculation
     * @param right The second object involved in the difference calculation
     * @param mapper value to return if the objects are not equal
     * @param <K> the type of objects that are diff
     * @param <T> type of the returned value
     * @return {@code null} if objects are equal, and {@code mapper} if not
     */
    private static <K,T> T valueIfChanged(K left, K right, T mapper) {
        // A missing side counts as a change, so mapper is returned; with both ids null the server
        // Team object itself is returned, which may itself be null.
        if ((left == null) || (right == null)) {
            return mapper;
        }
        return left.equals(right) ? null : mapper;
    }

    /**
     * Calculates delta {@link CreateUpdateEventData}
     * @param serverUpdates final event data from server
     * @param local actual <strong>undeleted</strong> EventData
     * @param upcomingEvent {@code true} if event is upcomming,
     *                          {@code false} if notstarted
     * @return Calculated delta {@link CreateUpdateEventData}
     */
    public static CreateUpdateEventData diffEventData(EventData serverUpdates, EventData local,
                                                      boolean upcomingEvent) {
        // In the mask a null field means unchanged and a set field carries the server value.
        // Example: server name 'Final' and local 'Semi' keep 'Final'; equal names give null.
        EventData mask = new EventData();
        mask.setName(nullIfEqual(serverUpdates.getName(), local.getName()));
        mask.setPermission(nullIfEqual(serverUpdates.getPermission(), local.getPermission()));
        mask.setPayment(nullIfEqual(serverUpdates.getPayment(), local.getPayment()));
        mask.setEndTime(nullIfEqual(serverUpdates.getEndTime(), local.getEndTime()));

        // Teams are compared by id rather than by Team.equals, so a team whose other fields differ
        // but whose id matches is not sent.
        String serverFirstTeamId = serverUpdates.getFirstTeam() == null ?
                                        null : serverUpdates.getFirstTeam().getId();
        String localFirstTeamId = local.getFirstTeam() == null ?
                                        null : local.getFirstTeam().getId();
        String serverSecondTeamId = serverUpdates.getSecondTeam() == null ?
                                        null : serverUpdates.getSecondTeam().getId();
        String localSecondTeamId = local.getSecondTeam() == null ?
                                        null : local.getSecondTeam().getId();
        // When the ids differ the whole server Team goes into the mask, not only its id.
        mask.setFirstTeam(valueIfChanged(serverFirstTeamId, localFirstTeamId, serverUpdates.getFirstTeam()));
        mask.setSecondTeam(valueIfChanged(serverSecondTeamId, localSecondTeamId, serverUpdates.getSecondTeam()));
        mask.setCameraType(nullIfEqual(serverUpdates.getCameraType(), local.getCameraType()));
        mask.setAutoProduction(nullIfEqual(serverUpdates.isAutoProduction(),
                local.isAutoProduction()));

        // Only getTimeInMillis is read, which is epoch milliseconds, so the comparison with the
        // end date below is between absolute instants.
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeZone(TimeZone.getDefault());

        CreateUpdateEventData result = new CreateUpdateEventData(mask);
        // Upcoming events need a non-null server end time, since getEndTime().getTime() is called
        // on it directly.
        if(upcomingEvent) {
            if(serverUpdates.getEndTime().getTime() <= curTime.getTimeInMillis()) {
                // the event has already ended: send teams and scores as game info
                Team mFirstTeam = mask.getFirstTeam();
                Team mSecondTeam = mask.getSecondTeam();
                result.setGameInfo(
                    CreateUpdateEventData.GameInfo.Companion.buildIfNotNull(
                        null,
                        null,
                        null,
                        mFirstTeam == null ? null : mFirstTeam.getId(),
                        mSecondTeam == null ? null : mSecondTeam.getId(),
                        serverUpdates.getFirstTeamScore(),
                        serverUpdates.getSecondTeamScore(),
                        null,
                        true
                    )
                );
                result.setSystem(null);
                // Once the event is over its end time is cleared on the mask; result was already
                // built from this mask above.
                mask.setEndTime( null );
            } else {
                // An upcoming event that has not ended yet gets a result rebuilt from the mask,
                // with no game info.
                result = new CreateUpdateEventData(mask);
                result.setSystem(null);
            }
        } else {
            mask.setCameraType( nullIfEqual( serverUpdates.getCameraType(), local.getCameraType() ) );
            // Only events that are not upcoming have their start time compared; for upcoming ones
            // the start time stays out of the mask.
            mask.setStartTime(nullIfEqual(serverUpdates.getStartTime(), local.getStartTime()));
            result = new CreateUpdateEventData( mask );
            result.setSystem(null);
        }
        return result;
    }

    /**
     * Display text for an event: 'First : Second' team names for games, the event name otherwise,
     * and null for a null event. A game needs both teams set.
     */
    public static String describeEvent(@Nullable Event arg) {
        if (arg != null) {
            if (arg.getEventType() == EventType.GAME) {
                return arg.getFirstTeam().getName() + " : " + arg.getSecondTeam().getName();
            } else {
                return arg.getName();
            }
        } else {
            return null;
        }
    }

    /**
     * Chooses the logo of the event's media that fits the screen named by context; null when media
     * or logos are missing, or for labels without a case. context must be non-null, since
     * switching on a null enum throws NullPointerException.
     */
    public static String getLogoUrl(Event event, EventLabel context) {
        if (event.getMedia() != null && event.getMedia().getLogos() != null) {

            String logoUrl = null;

            switch (context) {
                case UPCOMING:
                case DISCOVER_LIVE_GAMES:
                    logoUrl = event.getMedia().getLogos().getLive();
                    break;
                case MY_TEAM:
                case MORE_VIDEOS:
                    logoUrl = event.getMedia().getLogos().getVod();
                    break;
                case DEMO:
                case DEMO_DEFAULT:
                case DEMO_PERSONAL:
                    logoUrl = event.getMedia().getLogos().getVod();
                    break;
                case FAVORITE:
                    logoUrl = event.getMedia().getLogos().getVod();
                    break;
                case DOWNLOADED_VIDEOS:
                    logoUrl = event.getMedia().getLogos().getDownload();
                    break;
                case MY_CLIPS:
                    logoUrl = event.getMedia().getLogos().getCutClip();
                    // Clip logos fall back to the logo for the event's own label. The recursive
                    // call passes that label as context, so for an event labelled MY_CLIPS the
                    // guard is false and recursion stops there. Example: an empty cut-clip logo on
                    // an event labelled FAVORITE gives its vod logo.
                    if (isNullOrEmpty(logoUrl) && (event.getEventLabel() != context))
                        logoUrl = getLogoUrl(event, event.getEventLabel());
                    break;
                default:
                    break;
            }
            return logoUrl;
        }
        return null;
    }

    /**
     * Largest downloadId among the given rows, with null entries counted as 0 and no arguments
     * giving 0. Example: ids 0, 17 and null give 17.
     */
    public static long maxDownloadIdOf(@Nullable EventModel... events) {
        long result = 0;
        for (EventModel event : events) {
            result = Math.max(downloadIdOrZero(event), result);
        }
        return result;
    }

    /**
     * Same as maxDownloadIdOf for presentation Events: null entries count as 0, and negative ids
     * never replace the starting 0.
     */
    public static long maxEventDownloadId(@Nullable Event... events) {
        long result = 0;
        for (Event event : events) {
            long currentDownloadId = event == null ? 0 : event.getDownloadId();
            if (currentDownloadId > result) {
                result = currentDownloadId;
            }
        }
        return result;
    }

    /**
     * Short key for a stream quality: 'hd' or 'pano', and null for highlight and any other value.
     */
    public static String qualityKey(StreamType quality) {
        switch (quality) {
            case HD:
                return "hd";
            case PANORAMIC:
                return "pano";
            case HIGHLIGHT:
                return null;
            default:
                return null;
        }
    }

    /**
     * Analytics category: 'Undefined' for a null event, LIVE for the two upcoming labels, and VOD
     * for every other label, a null label included.
     */
    public static String getStreamType(Event event) {
        if (event == null) {
            return "Undefined";
        } else if (event.getEventLabel() != EventLabel.UPCOMING &&
                event.getEventLabel() != EventLabel.DISCOVER_LIVE_GAMES) {
            return PlayerTypes.VideoCategory.VOD.toString();
        } else {
            return PlayerTypes.VideoCategory.LIVE.toString();
        }
    }

    /**
     * A highlight counts as present when either the remote url or a local path is non-blank.
     */
    public static boolean hasHighlight(Event event) {
        return ValidationUtils.isNotBlank(event.getHighlightUrl()) ||
                ValidationUtils.isNotBlank(event.getHighlightLocalPath());
    }

    /**
     * Matches the event's club id against each club's id and stops at the first hit; a null list
     * gives false. Each club id must be non-null, since equals is called on it.
     */
    public static boolean isClubInList(List<Club> mylist, Event event) {
        boolean clubExists = false;
        if(mylist == null) {
            return false;
        }

        for (Club club : mylist) {
            if (club.getClubID().equals(event.getClubId())) {
                clubExists = true;
                break;
            }
        }
        return clubExists;
    }

    public static boolean isHighlightEvent(Event event) {
        return event != null && isHighlightLabel(event.getEventLabel());
    }

    /**
     * Clip labels (MY_CLIPS and REMOTE_CLIPS) count as highlights here too, alongside the two
     * personal highlight labels.
     */
    public static boolean isHighlightLabel(EventLabel label) {
        return isClipLabel(label) ||
                label == EventLabel.PERSONAL_HIGHLIGHT ||
                label == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS;
    }

    public static boolean isClipEvent(Event event) {
        return event != null && isClipLabel(event.getEventLabel());
    }

    /**
     * Unlike isHighlightEvent and isClipEvent, this and the event checks below do not accept a
     * null event.
     */
    public static boolean isDemoEvent(Event event) {
        return isDemoLabel(event.getEventLabel());
    }

    public static boolean isTeamVideoEvent(Event event) {
        EventLabel eventLabel = event.getEventLabel();
        return eventLabel == EventLabel.MY_TEAM   || eventLabel == EventLabel.MORE_VIDEOS ||
                eventLabel == EventLabel.DEMO     || eventLabel == EventLabel.DEMO_DEFAULT ||
                eventLabel == EventLabel.DEMO_PERSONAL;
    }

    public static boolean isDownloadedEvent(Event event) {
        return isDownloadedLabel(event.getEventLabel());
    }

    /**
     * Labels whose events may be downloaded: favorites, downloaded videos and DOWNLOAD_FAVORITE.
     * equals is called on the constant, so a null label gives false.
     */
    public static boolean isDownloadableLabel(EventLabel eventLabel){
        return isFavoriteLabel(eventLabel) || isDownloadedLabel(eventLabel) ||
                EventLabel.DOWNLOAD_FAVORITE.equals(eventLabel);
    }

    public static boolean isMyClipsLabel(EventLabel label) {
        return label == EventLabel.MY_CLIPS;
    }

    public static boolean isClipLabel(EventLabel label) {
        return label == EventLabel.MY_CLIPS ||
                label == EventLabel.REMOTE_CLIPS;
    }

    public static boolean isDemoLabel(EventLabel eventLabel) {
        return eventLabel == EventLabel.DEMO ||
                eventLabel == EventLabel.DEMO_PERSONAL ||
                eventLabel == EventLabel.DEMO_DEFAULT;
    }

    public static boolean isDownloadedLabel(EventLabel eventLabel) {
        return eventLabel == EventLabel.DOWNLOADED_VIDEOS;
    }

    public static boolean isFavoriteEvent(Event event) {
        return event.getEventLabel() == EventLabel.FAVORITE;
    }

    public static boolean isFavoriteLabel(EventLabel eventLabel) {
        return eventLabel == EventLabel.FAVORITE;
    }

    public static boolean isPersonalHighlightLabel(EventLabel label) {
        return label == EventLabel.PERSONAL_HIGHLIGHT ||
                label == EventLabel.PERSONAL_HIGHLIGHT_FROM_CLIPS;
    }

    public static boolean isUpcomingLabel(EventLabel label) {
        return label == EventLabel.UPCOMING ||
                label == EventLabel.DISCOVER_LIVE_GAMES;
    }

    /**
     * Labels that isLocalEvent and isRemoteClubEvent treat as local; queryRemoteById excludes both
     * of them and FAVORITE as well.
     */
    public static boolean isLocalLabel(EventLabel label) {
        return label == EventLabel.DOWNLOADED_VIDEOS ||
                label == EventLabel.MY_CLIPS;
    }

    public static boolean isNotLocalLabel(EventLabel label) {
        return !isLocalLabel(label);
    }

    public static boolean isTeamVideoLabel(EventLabel label) {
        return label == EventLabel.MY_TEAM || label == EventLabel.MORE_VIDEOS;
    }

    /**
     * checks if this game is already started for upcoming events
     * Checking criterias:
     * - event is in upcoming section
     * - current date is between game start and game end
     * - event has hd or pano LINK
     * @param event Event to check
     * @return true - is watched now       false - still be broadcasted
     */
    public static boolean isReadyToPlay(Event event) {
        // A null label does not return early: the error is logged and the event is then judged on
        // its time window and links alone.
        if (event.getEventLabel() != null) {
            if (!isUpcomingLabel(event.getEventLabel())) {
                return false;
            }
        } else {//event Label==null
            Log.e("EventsHelper", "Can't check event; EventLabel == null");
        }
        // Playable only when the current instant lies inside the start and end window and at least
        // one of the HD or panoramic links is non-empty.
        boolean isLive = isLiveNow(event);
        String hdLink = event.getHdUrl();
        String panoLink = event.getPanoUrl();
        boolean hasLink= (isNotEmpty(hdLink)) || (isNotEmpty(panoLink));

        return isLive && hasLink;
    }

    /**
     * gets current time checks if it's between start and end dates
     * @param event Event to check
     * @return true - is watched now       false - still be broadcasted
     */
    public static boolean isLiveNow(Event event) {
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeZone(TimeZone.getDefault());
        // Missing dates give false rather than an exception. Both bounds are exclusive, so at
        // exactly the start or end millisecond the event is not live.
        if(event.getStartDate() == null || event.getEndDate() == null)
            return false;
        return curTime.getTimeInMillis() > event.getStartDate().getTime()
                && curTime.getTimeInMillis() < event.getEndDate().getTime();
    }

    public static boolean isLocalEvent(Event event) {
        return isLocalLabel(event.getEventLabel());
    }

    /*
    Checks whether a non-local event belongs to one of the given clubs
     */
    public static boolean isRemoteClubEvent(List<Club> mylist, Event event) {
        // Same club match as isClubInList, except that events under a local label (downloads, own
        // clips) give false before the clubs are checked.
        if (mylist == null) {
            return false;
        }

        if (isLocalLabel(event.getEventLabel())) {
            return false;
        } else {
            for (Club club : mylist) {
                if (club.getClubID().equals(event.getClubId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A plain substring test, so '.m3u8' anywhere in the url, including a query string, counts.
     */
    public static boolean isHlsUrl(String url) {
        return !isNullOrEmpty(url) && url.contains(".m3u8");
    }

    /**
     * True for an upcoming event that has not started yet, or that has neither an HD nor a
     * panoramic link. Other labels give false; a null label is logged and then checked like an
     * upcoming one. The start date must be non-null here, unlike in isLiveNow.
     */
    public static boolean isPendingStart(Event event) {
        if (event.getEventLabel() != null) {
            if (!isUpcomingLabel(event.getEventLabel())) {
                return false;
            }
        } else {//event Label==null
            Log.e("EventsHelper", "Can't check event; EventLabel == null");
        }
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeZone(TimeZone.getDefault());

        String hdLink = event.getHdUrl();
        String panoLink = event.getPanoUrl();
        // hasLink is true when both links are null or empty. Example: a start in the past with
        // both links empty still returns true.
        boolean hasLink = ((isNullOrEmpty(hdLink)) && (isNullOrEmpty(panoLink)));
        return ((curTime.getTimeInMillis() <= event.getStartDate().getTime()) || hasLink);
    }

    public void addToFavorites(Event event) {
        // The key is built from FAVORITE and the event's unique id, giving the favorite copy a key
        // of its own apart from the event's rows under other labels; the row's label is set to
        // FAVORITE to match.
        String unique = EventModel.buildLabelKey(EventLabel.FAVORITE, event.getUniqueId());
        realm.executeTransaction(transactionRealm -> {
            EventModel em = EventMapper.INSTANCE.fromEvent(event);
            em.setKey(unique);
            em.setEventLabel(EventLabel.FAVORITE.getValue());
            transactionRealm.copyToRealmOrUpdate(em);
        });
    }

    /**
     * Writes the download row that EventMapper.toLoaded builds from the event, file, downloadId
     * and quality, inside one synchronous transaction.
     */
    public void markLoaded(Event newEvent, File file, long downloadId, StreamType quality) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                EventModel eventModel = EventMapper.INSTANCE.toLoaded(newEvent, file, downloadId, quality);
                realm.copyToRealmOrUpdate(eventModel);
            }
        });
    }

    /*
    Checks whether the given quality of the event still has to be downloaded
     */
    public boolean isDownloadNeeded(Event event, StreamType quality, String streamLink) {

        // When realm.isClosed() is true, stored records are not consulted and only streamLink decides.
        if (!realm.isClosed()) {

            // Reads the event's DOWNLOADED_VIDEOS rows; with none, a download is needed exactly
            // when a stream link is present.
            RealmResults<EventModel> matchedEvents = queryDownloadsById(event.getUniqueId());

            if (matchedEvents.isEmpty()) {
                return ValidationUtils.isNotBlank(streamLink);
            } else {
                EventModel eventCache = selectDownloadForQuality(matchedEvents, quality);
                // No row fits the quality, so true is returned without checking streamLink, unlike
                // the other branches.
                if (eventCache == null) {
                    return true;
                }
                // Each quality case follows one rule: a stored local path means done; otherwise a
                // row of that same type with non-zero downloadId means a download is already
                // running. Example: HD asked, row type 0, downloadId 42, no HD path gives false. A
                // single panoramic row returned for an HD request gives needDownload true, so the
                // link decides.
                switch (quality) {
                    case HD:
                        if ((eventCache.getHdLocalPath() != null)) {//this quality is already downloaded, don't need to download it again
                            return false;
                        } else {
                            boolean needDownload = !((eventCache.getDownloadType() == 0) && (eventCache.getDownloadId() != 0));//There is no download process for this quality type
                            return needDownload && (ValidationUtils.isNotBlank(streamLink));
                        }
                    case PANORAMIC:
                        if ((eventCache.getPanoLocalPath() != null)) {//this quality is already downloaded, don't need to download it again
                            return false;
                        } else {
                            boolean needDownload = !((eventCache.getDownloadType() == 1) && (eventCache.getDownloadId() != 0));//There is no download process for this quality type
                            return needDownload && (ValidationUtils.isNotBlank(streamLink));
                        }
                    case HIGHLIGHT:
                        if ((eventCache.getHighlightLocalPath() != null)) {//this quality is already downloaded, don't need to download it again
                            return false;
                        } else {
                            boolean needDownload = !((eventCache.getDownloadType() == 2) && (eventCache.getDownloadId() != 0));//There is no download process for this quality type
                            return needDownload && (ValidationUtils.isNotBlank(streamLink));
                        }
                    default:
                        return false;
                }
            }
        } else {
            return ValidationUtils.isNotBlank(streamLink);
        }
    }

    /**
     * The DOWNLOADED_VIDEOS rows of one event; selectDownloadForQuality chooses among them.
     */
    public RealmResults<EventModel> queryDownloadsById(String eventId) {
        return realm
                .where(EventModel.class)
                .equalTo("uniqueId", eventId)
                .equalTo("label", DOWNLOADED_VIDEOS.getValue())
                .findAll();
    }

    /**
     * outer page loads events, no filtration to label's parameter time
     * @param id event id to search
     * @return list of all remote Events in all cartegories matching this id
     */
    public RealmResults<EventModel> queryRemoteById(String id) {
        // The group holds three AND-ed exclusions, so rows under any other label, such as UPCOMING
        // or MY_TEAM, are returned. These are the rows whose local paths are set or cleared when
        // downloads finish or are removed.
        return realm.where(EventModel.class)
                .equalTo("uniqueId", id)
                .beginGroup()
                .notEqualTo("label", DOWNLOADED_VIDEOS.getValue())
                .notEqualTo("label", MY_CLIPS.getValue())
                .notEqualTo("label", FAVORITE.getValue())
                .endGroup()
                .findAll();

    }


    /**
     * outer page loads events, no filtration to label's parameter time
     * @param id event id to search
     * @return list of all remote Events with the given label matching this id
     */
    public RealmResults<EventModel> queryByIdForLabel(String id, EventLabel labels) {
        // The label filter is AND-ed with the exclusions, so asking for DOWNLOADED_VIDEOS,
        // MY_CLIPS or FAVORITE always yields an empty result.
        return realm.where(EventModel.class)
                .equalTo("uniqueId", id)
                .equalTo("label", labels.getValue())
                .beginGroup()
                .notEqualTo("label", DOWNLOADED_VIDEOS.getValue())
                .notEqualTo("label", MY_CLIPS.getValue())
                .notEqualTo("label", FAVORITE.getValue())
                .endGroup()
                .findAll();

    }

    /**
     * Null when no row has that key, since Realm's findFirst returns null when nothing matches.
     */
    public EventModel findByKey(String realmKey) {
        return findByKeyInRealm(realm, realmKey);
    }

    public void deleteByKey(String realmKey) {
        // Lookup, changes to linked rows and deletion share one transaction; a key with no row
        // returns without writing anything.
        realm.executeTransaction(transactionRealm -> {
            EventModel event = transactionRealm.where(EventModel.class)
                .equalTo("key", realmKey)
                .findFirst();

            if(event == null) {
                return;
            }

            // Only a downloaded row clears paths elsewhere. For each quality whose local path the
            // deleted row holds, that path is set to null on every remote row of the same event,
            // so they stop carrying it.
            if(isDownloadedLabel(EventLabel.Companion.fromString(event.getEventLabel()))) {
                RealmResults<EventModel> linkedEvents = queryRemoteById(event.getUniqueId());

                for(EventModel lEvent : linkedEvents) {
                    // the deleted download's local paths are cleared from all linked events

                    if(event.getHdLocalPath() != null) {
                        lEvent.setHdLocalPath(null);
                    }

                    if(event.getPanoLocalPath() != null) {
                        lEvent.setPanoLocalPath(null);
                    }

                    if(event.getHighlightLocalPath() != null) {
                        lEvent.setHighlightLocalPath(null);
                    }
                }

                // The changed remote rows are written back before the downloaded row itself is
                // deleted.
                transactionRealm.copyToRealmOrUpdate(linkedEvents);
            }
            event.deleteFromRealm();
        });
    }

    /**
     * Deletes rows of the label whose endDate is strictly before the given date, which acts as the
     * cut-off.
     */
    public void deleteExpiredByLabel(EventLabel label, Date startDate) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                realm.where(EventModel.class).equalTo("label", label.getValue()).lessThan("endDate", startDate)
                        .findAll().deleteAllFromRealm();
            }
        });
    }

    public void deleteDownload(EventModel download) {
        deleteByKey(download.getKey());
    }


    /**
     * Replaces a download row with a copy retyped to newPlayMode, after stripping the playMode
     * quality's url and local path. Both modes use the 0 HD, 1 panoramic, 2 highlight codes; a
     * newPlayMode of -1 stores no copy, so the call then only removes the original and clears
     * linked paths. Example: playMode 0 and newPlayMode 1 give a copy without HD url or path, with
     * download type 1 and a key built for panoramic.
     */
    public void moveDownload(EventModel downloadvideo, int playMode, int newPlayMode) {
        realm.executeTransaction(transactionRealm -> {
            // The stored original is looked up again by key inside the transaction; if it no
            // longer exists nothing changes.
            EventModel originalDownload = transactionRealm.where(EventModel.class)
                    .equalTo("key", downloadvideo.getKey())
                    .findFirst();

            if (originalDownload == null) {
                return;
            }

            // The copy is built from the stored original; the switch below then edits it.
            EventModel newDownloadEvent = new EventModel(originalDownload);
            RealmResults<EventModel> linkedEvents = queryRemoteById(downloadvideo.getUniqueId());

            String newKey;

            switch (playMode) {
                case 0: // HD
                    // The quality's fields are cleared on the passed object as well as on the
                    // copy.
                    downloadvideo.setHdUrl(null);
                    downloadvideo.setHdLocalPath(null);
                    newDownloadEvent.setHdLocalPath(null);
                    newDownloadEvent.setHdUrl(null);
                    newDownloadEvent.setDownloadType(newPlayMode);

                    // The new key keeps the original's label and unique id but uses the play mode
                    // for newPlayMode, so the copy is keyed for its new quality.
                    newKey = EventModel.buildUniqueKey(EventLabel.Companion.fromString(originalDownload.getEventLabel()),
                            originalDownload.getUniqueId(), DownloadPathHelper.INSTANCE.playModeFromType(newPlayMode));
                    // If setting the key throws RealmException, the error is logged and the copy
                    // is dropped, so no new row is written further down.
                    try {
                        newDownloadEvent.setKey(newKey);
                    } catch (RealmException re) {
                        Log.e("EventsHelper", re.getMessage());
                        newDownloadEvent.deleteFromRealm();
                        newDownloadEvent = null;
                    }
                    break;
                case 1: // panoramic
                    downloadvideo.setPanoUrl(null);
                    downloadvideo.setPanoLocalPath(null);
                    newDownloadEvent.setPanoUrl(null);
                    newDownloadEvent.setPanoLocalPath(null);
                    newDownloadEvent.setDownloadType(newPlayMode);

                    newKey = EventModel.buildUniqueKey(EventLabel.Companion.fromString(originalDownload.getEventLabel()),
                            originalDownload.getUniqueId(), DownloadPathHelper.INSTANCE.playModeFromType(newPlayMode));
                    try {
                        newDownloadEvent.setKey(newKey);
                    } catch (RealmException re) {
                        Log.e("EventsHelper", re.getMessage());
                        newDownloadEvent.deleteFromRealm();
                        newDownloadEvent = null;
                    }
                    break;
                case 2: // highlight
                    downloadvideo.setHighlightUrl(null);
                    downloadvideo.setHighlightLocalPath(null);
                    newDownloadEvent.setHighlightLocalPath(null);
                    newDownloadEvent.setHighlightUrl(null);
                    newDownloadEvent.setDownloadType(newPlayMode);
                    newKey = EventModel.buildUniqueKey(EventLabel.Companion.fromString(originalDownload.getEventLabel()),
                            originalDownload.getUniqueId(), DownloadPathHelper.INSTANCE.playModeFromType(newPlayMode));

                    try {
                        newDownloadEvent.setKey(newKey);
                    } catch (RealmException re) {
                        Log.e("EventsHelper", re.getMessage());
                        newDownloadEvent.deleteFromRealm();
                        newDownloadEvent = null;
                    }
                    break;
                default:
                    // An unrecognised playMode only logs: the copy keeps the original's fields,
                    // download type and key.
                    Log.e("EventsHelper", "Wrong download type = " + downloadvideo.getDownloadType());
                    break;
            }
            // Every remote row of the event loses the local path of the moved quality, the same
            // clearing deleteByKey does.
            for (EventModel linkedEv : linkedEvents) {
                switch (playMode) {
                    case 0:
                        linkedEv.setHdLocalPath(null);
                        break;
                    case 1:
                        linkedEv.setPanoLocalPath(null);
                        break;
                    case 2:
                        linkedEv.setHighlightLocalPath(null);
                        break;
                    default:
                        Log.e("EventsHelper", "Wrong download type = " + downloadvideo.getDownloadType());
                        break;
                }
            }
            transactionRealm.copyToRealmOrUpdate(linkedEvents);

            // The copy is written before the original is deleted; with newPlayMode -1 or a dropped
            // copy this write is skipped.
            if (newDownloadEvent != null && newPlayMode != -1) {
                transactionRealm.copyToRealmOrUpdate(newDownloadEvent);
            }

            originalDownload.deleteFromRealm();
        });

    }

    /**
     * First row with this downloadId, or null when none has it.
     */
    public EventModel findByDownloadId(long downloadId) {
        return realm.where(EventModel.class)
                .equalTo("downloadId", Long.valueOf(downloadId))
                .findFirst();
    }

    /**
     * Text search within one label: a row matches when name, firstTeam or secondTeam contains key,
     * ignoring case. Upcoming and live-discovery rows also need a recent endDate and are sorted by
     * start ascending; the other listed labels sort newest first; any unlisted label is logged and
     * returned unsorted.
     */
    public RealmResults<EventModel> searchEvents(EventLabel label, String key) {
        RealmResults<EventModel> result = null;
        switch (label) {
            case UPCOMING:
                // The endDate bound keeps events that ended within the last RETRY_DELAY
                // milliseconds, so a just-finished game stays listed for that long.
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case DISCOVER_LIVE_GAMES:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case MY_TEAM:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MORE_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DEMO:
            case DEMO_DEFAULT:
            case DEMO_PERSONAL:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case FAVORITE:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DOWNLOADED_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MY_CLIPS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            default:
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString());
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .beginGroup()
                        .contains("name", key, Case.INSENSITIVE)
                        .or()
                        .contains("firstTeam", key, Case.INSENSITIVE)
                        .or()
                        .contains("secondTeam", key, Case.INSENSITIVE)
                        .endGroup()
                        .findAll();
                break;
        }

        return result;
    }

    /**
     * Same per-label ordering and endDate rule as searchEvents, without the text filter.
     */
    public RealmResults<EventModel> queryByLabel(EventLabel label) {
        RealmResults<EventModel> result = null;
        switch (label) {
            case UPCOMING:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case DISCOVER_LIVE_GAMES:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case MY_TEAM:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MORE_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DEMO:
            case DEMO_DEFAULT:
            case DEMO_PERSONAL:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case FAVORITE:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DOWNLOADED_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MY_CLIPS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            default:
                // The RuntimeException is passed only so the log carries the caller's stack trace;
                // nothing is thrown.
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString(), new RuntimeException());
                result = realm
                        .where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .findAll();
                break;
        }

        return result;
    }

    /**
     * As queryByLabel, restricted to rows of one club id.
     */
    public RealmResults<EventModel> queryByLabelAndClub(EventLabel label, String clubId) {
        RealmResults<EventModel> result = null;
        switch (label) {
            case UPCOMING:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case DISCOVER_LIVE_GAMES:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .greaterThan("endDate", new java.util.Date(System.currentTimeMillis() - TimeConstants.Intervals.Durations.RETRY_DELAY))
                        .findAllSorted("startDate", Sort.ASCENDING);
                break;
            case MY_TEAM:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MORE_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DEMO:
            case DEMO_DEFAULT:
            case DEMO_PERSONAL:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case FAVORITE:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case DOWNLOADED_VIDEOS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            case MY_CLIPS:
                result = realm.where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAllSorted("startDate", Sort.DESCENDING);
                break;
            default:
                Log.e("EventsHelper", "EventLabel error. label = " + label.toString());
                result = realm
                        .where(EventModel.class)
                        .equalTo("label", label.getValue())
                        .equalTo("clubId", clubId)
                        .findAll();
                break;
        }

        return result;
    }

    /**
     * Checks a finished download row of the event for the requested quality. Upcoming events,
     * events with no downloaded rows, no matching row, or a row still downloading (non-zero
     * downloadId) give false.
     */
    public boolean hasMissingQuality(Event event, StreamType quality) {
        if (isUpcomingLabel(event.getEventLabel())) {
            return false;
        }

        RealmResults<EventModel> queryResults = queryDownloadsById(event.getUniqueId());
        if (!queryResults.isEmpty()) {
            EventModel storedEvent = selectDownloadForQuality(queryResults, quality);
            if (storedEvent == null) {
                return false;
            }
            if (storedEvent.getDownloadId() == 0) {
                // For a finished row, true when DownloadPathHelper finds no path for the quality
                // even with its fallback, or when the direct local path is non-blank.
                return ValidationUtils.isEmpty(DownloadPathHelper.INSTANCE.getLocalPathWithFallback(storedEvent, quality)) ||
                        ValidationUtils.isNotBlank(DownloadPathHelper.INSTANCE.getLocalPath(storedEvent, quality));
            } else {
                return false;//there is no missing quality in downloads that are in progress
            }
        }
        return false;
    }

    public boolean hasAnyQualityAvailable(Event event, PresentationEventHandler<Event> handler) {
        // Upcoming events give false before any source url is fetched from the handler.
        if (isUpcomingLabel(event.getEventLabel())) {
            return false;
        }

        // The qualities are tried in the order HD, panoramic, highlight, and the first hit stops
        // the rest. getSourceUrl is therefore called only as far as needed.
        return hasLocalPath(event, StreamType.HD, handler.getSourceUrl(StreamType.HD)) ||
                hasLocalPath(event, StreamType.PANORAMIC, handler.getSourceUrl(StreamType.PANORAMIC)) ||
                hasLocalPath(event, StreamType.HIGHLIGHT, handler.getSourceUrl(StreamType.HIGHLIGHT));
    }

    /**
     * Copies local download state onto a remote event from its DOWNLOADED_VIDEOS rows, looked up
     * by key once per quality. Any row found marks the event downloaded, even a running one; only
     * finished rows (downloadId 0) supply paths.
     */
    public void mergeRemoteWithLocal(Event remoteEvent) {

        EventModel hdEventLocal = findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS,
                remoteEvent.getUniqueId(), StreamType.HD));

        EventModel panoEventLocal = findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS,
                remoteEvent.getUniqueId(), StreamType.PANORAMIC));

        EventModel highLightEventLocal = findByKey(EventModel.buildUniqueKey(EventLabel.DOWNLOADED_VIDEOS,
                remoteEvent.getUniqueId(), StreamType.HIGHLIGHT));


        Log.d("EventsHelper", "call: getEventForKey:");

        //try to find local pano event
        if (panoEventLocal != null) {
            Log.d("EventsHelper", "call: " + panoEventLocal);
            // A finished panoramic row sets the panoramic path outright, even to null, and fills
            // the HD and highlight paths only where the remote event has none.
            if (panoEventLocal.getDownloadId() == 0) {
                //downloading finished in this case
                remoteEvent.setPanoLocalPath(panoEventLocal.getPanoLocalPath());

                if (remoteEvent.getHdLocalPath() == null && panoEventLocal.getHdLocalPath() != null) {
                    remoteEvent.setHdLocalPath(panoEventLocal.getHdLocalPath());
                }

                if (remoteEvent.getHighlightLocalPath() == null && panoEventLocal.getHighlightLocalPath() != null) {
                    remoteEvent.setHighlightLocalPath(panoEventLocal.getHighlightLocalPath());
                }

            }
            remoteEvent.setDownloaded(true);
        }

        //try to find local hd event
        if (hdEventLocal != null) {
            Log.d("EventsHelper", "call: " + hdEventLocal);
            // The HD row is handled after the panoramic one, so its HD path replaces any HD path
            // copied from the panoramic row.
            if (hdEventLocal.getDownloadId() == 0) {
                //downloading finished in this case
                remoteEvent.setHdLocalPath(hdEventLocal.getHdLocalPath());

                if (remoteEvent.getPanoLocalPath() == null && hdEventLocal.getPanoLocalPath() != null) {
                    remoteEvent.setPanoLocalPath(hdEventLocal.getPanoLocalPath());
                }

                if (remoteEvent.getHighlightLocalPath() == null && hdEventLocal.getHighlightLocalPath() != null) {
                    remoteEvent.setHighlightLocalPath(hdEventLocal.getHighlightLocalPath());
                }
            }
            remoteEvent.setDownloaded(true);
        }

        //try to find local highLight event
        if (highLightEventLocal != null) {
            Log.d("EventsHelper", "call: " + highLightEventLocal);
            // The highlight row is handled last, so its highlight path replaces one copied from
            // either earlier row.
            if (highLightEventLocal.getDownloadId() == 0) {
                //downloading finished in this case
                remoteEvent.setHighlightLocalPath(highLightEventLocal.getHighlightLocalPath());

                if (remoteEvent.getPanoLocalPath() == null && highLightEventLocal.getPanoLocalPath() != null) {
                    remoteEvent.setPanoLocalPath(highLightEventLocal.getPanoLocalPath());
                }

                if (remoteEvent.getHdLocalPath() == null && highLightEventLocal.getHdLocalPath() != null) {
                    remoteEvent.setHdLocalPath(highLightEventLocal.getHdLocalPath());
                }
            }
            remoteEvent.setDownloaded(true);
        }

        // Largest downloadId of the three rows, 0 when none exist or all are finished. Example: a
        // finished HD row (0) and a running panoramic row with id 17 give 17, while the HD path is
        // already set.
        remoteEvent.setDownloadId(maxDownloadIdOf(hdEventLocal, panoEventLocal, highLightEventLocal));

        Log.d("EventsHelper", "mergeRemoteEventWithLocal: EventName:" + remoteEvent.getName()
                + " DownloadId:" + remoteEvent.getDownloadId());
    }


    public void replaceLabelEventsAsync(GetEventsEntity eventsResponse, EventLabel label,
                                        Realm.Transaction.OnSuccess apply, Realm.Transaction.OnError errors) {

        // Runs on a background Realm through executeTransactionAsync; apply is called on success
        // and errors on failure. Rows of the label flagged isLive survive the delete, and server
        // events are then saved over them.
        realm.executeTransactionAsync(new Realm.Transaction() {

            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                // The delete and the save share one transaction, so if saving throws neither is
                // applied.
                realm.where(EventModel.class).equalTo("label", label.getValue())
                        .equalTo("isLive", Boolean.valueOf(false))
                        .findAll()
                        .deleteAllFromRealm();
                saveServerEvents(eventsResponse, label, realm);
            }
        }, apply, errors);
    }


    /**
     * Synchronous variant that deletes every row of the label, live ones included, before saving;
     * saveServerEvents then only sees live flags on rows under other labels.
     */
    public void replaceLabelEvents(GetEventsEntity eventsResponse, EventLabel label) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                realm.where(EventModel.class).equalTo("label", label.getValue())
                        .findAll()
                        .deleteAllFromRealm();

                saveServerEvents(eventsResponse, label, realm);
            }
        });
    }

    /**
     * Completes a download by its downloadId: marks the row finished, copies its path to linked
     * rows, reports to Mixpanel and may delete the row, all in one synchronous transaction. A
     * downloadId with no row does nothing.
     */
    public void trackDownloadFinished(MixpanelAPI mixpanelAPI,
                                      ExceptionLogger exceptionLogger, long downloadId, Settings settings) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                // Looper.prepare throws if the thread already has a Looper, hence the check first.
                if (Looper.myLooper() == null)
                    Looper.prepare();

                // findFirst completes only the first row carrying this downloadId.
                EventModel downloadEvent = realm.where(EventModel.class).equalTo("downloadId", Long.valueOf(downloadId)).findFirst();
                if (downloadEvent != null) {
                    // Setting downloadId to 0 is what the other methods here read as a finished
                    // download.
                    downloadEvent.setDownloadId(0);
                    RealmResults<EventModel> remoteEvents = queryRemoteById(downloadEvent.getUniqueId());
                    // The path is copied only when exactly one remote row exists for the event;
                    // with none or several, no remote row is changed.
                    if (remoteEvents.size() == 1) {
                        EventModel remoteEvent = remoteEvents.get(0);
                        switch (downloadEvent.getDownloadType()) {
                            case 0:
                                remoteEvent.setHdLocalPath(downloadEvent.getHdLocalPath());
                                break;
                            case 1:
                                remoteEvent.setPanoLocalPath(downloadEvent.getPanoLocalPath());
                                break;
                            case 2:
                                remoteEvent.setHighlightLocalPath(downloadEvent.getHighlightLocalPath());
                                break;
                            default:
                                Log.e("EventsHelper", "Wrong download type = " + downloadEvent.getDownloadType());
                                break;
                        }
                        // Writes the remote rows back after the path change.
                        realm.copyToRealmOrUpdate(remoteEvents);
                    }

                    // copy the finished local path to the other downloaded records of this event
                    RealmResults<EventModel> downloads = queryDownloadedVideos(downloadEvent.getUniqueId(),
                            DownloadPathHelper.INSTANCE.playModeFromType(downloadEvent.getDownloadType()));
                    // The event's other downloaded rows, those not keyed for this quality, receive
                    // the new path when they are finished themselves; needResave records whether
                    // any did.
                    if (!downloads.isEmpty()) {
                        boolean needResave = false;
                        for (EventModel download : downloads) {
                            if (download.getDownloadId() == 0) {
                                switch (downloadEvent.getDownloadType()) {
                                    case 0:
                                        download.setHdLocalPath(downloadEvent.getHdLocalPath());
                                        realm.copyToRealmOrUpdate(download);
                                        needResave = true;
                                        break;
                                    case 1:
                                        download.setPanoLocalPath(downloadEvent.getPanoLocalPath());
                                        realm.copyToRealmOrUpdate(download);
                                        needResave = true;
                                        break;
                                    case 2:
                                        download.setHighlightLocalPath(downloadEvent.getHighlightLocalPath());
                                        realm.copyToRealmOrUpdate(download);
                                        needResave = true;
                                        break;
                                    default:
                                        Log.e("EventsHelper", " Undefined download type = " + download.getDownloadType());
                                }
                            }
                        }

                        // track the finished download for analytics
                        String streamType = MixpanelHelper.INSTANCE.playerModeFromInt(downloadEvent.getDownloadType()).toString();
                        // The club name comes from MixpanelHelper.popMixpanelId for this
                        // downloadId, read through settings.
                        String clubName = MixpanelHelper.INSTANCE.popMixpanelId(settings, downloadId);

                        // Properties are added in this order, with the download properties from
                        // buildDownloadProperties put in before StreamType and ClubName.
                        JSONObject property = new MixpanelPropertyBuilder(exceptionLogger)
                                .putStringOrDefault("SportType", downloadEvent.getSportType())
                                .putStringOrDefault("EventType", downloadEvent.getEventType())
                                .putStringOrDefault("Permission", downloadEvent.getPermission())
                                .putStringOrDefault("EventName", downloadEvent.getName())
                                .putAll(
                                        MixpanelHelper.INSTANCE.buildDownloadProperties(
                                                exceptionLogger,
                                                downloadEvent)
                                )
                                .putStringOrDefault("StreamType", streamType)
                                .putStringOrDefault("ClubName", clubName)
                                .getProperties();

                        // Tracking and flushing sit inside the non-empty branch, so a finish with
                        // no other downloaded rows for the event sends no analytics.
                        mixpanelAPI
                                .track("DownloadVideoFinished", property);
                        mixpanelAPI.flush();

                        // The finished row is deleted once its path has been copied to at least
                        // one other finished downloaded row; otherwise it stays with downloadId 0.
                        if (needResave) {
                            downloadEvent.deleteFromRealm();
                        }
                    }
                }
            }
        });
    }

    /*
    Saves a single event received from the server.
     */
    public void saveServerEventAsync(EventEntity eventEntity, EventLabel label) {
        // executeTransaction runs synchronously on the calling thread, whatever the method name
        // says.
        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                saveServerEvent(eventEntity, label, realm);
            }
        });
    }

    /**
     * Inserts the row, or updates the stored one sharing its primary key, in one synchronous
     * transaction.
     */
    public void saveDownload(EventModel download) {

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                realm.copyToRealmOrUpdate(download);
            }
        });
    }

    public void upsertLabelEventsAsync(GetEventsEntity eventsResponse, EventLabel label,
                               Realm.Transaction.OnSuccess apply, Realm.Transaction.OnError errors) {

        // Adds or updates server events without deleting anything first, unlike
        // replaceLabelEventsAsync; the callbacks work the same way.
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                saveServerEvents(eventsResponse, label, realm);
            }
        }, apply, errors);
    }


    /**
     For the given club:
     deletes events with CLUB permission, except demo, clips and downloaded videos;
     moves UPCOMING events with ALL permission to DISCOVER_LIVE_GAMES;
     moves MY_TEAM events with ALL permission to MORE_VIDEOS.
     */
    public void updateClubEventLabels(String clubId) {

        realm.executeTransaction(new Realm.Transaction() {

            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {

                // Rows under demo, clip or download labels are kept even when they have CLUB
                // permission.
                RealmResults<EventModel> events = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", CLUB.getName())
                        .notEqualTo("label", EventLabel.DEMO.getValue())
                        .notEqualTo("label", EventLabel.DEMO_DEFAULT.getValue())
                        .notEqualTo("label", EventLabel.DEMO_PERSONAL.getValue())
                        .notEqualTo("label", EventLabel.MY_CLIPS.getValue())
                        .notEqualTo("label", EventLabel.DOWNLOADED_VIDEOS.getValue())
                        .findAll();

                Log.d("EventsHelper", "Delete events all.size=" + events.size());
                events.deleteAllFromRealm();


                // These queries run after the delete, and ALL-permission rows were never part of
                // the deleted set, so they are all still present.
                events = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", ALL.getName())
                        .equalTo("label", UPCOMING.getValue())
                        .findAll();

                Log.d("EventsHelper", "UPCOMING->DISCOVER_LIVE_GAMES all.size=" + events.size());

                for (int i = 0; i < events.size(); i++) {
                    EventModel event = events.get(i);
                    event.setEventLabel(DISCOVER_LIVE_GAMES.getValue());
                }

                events = realm.where(EventModel.class)
                        .equalTo("clubId", clubId)
                        .equalTo("permission", ALL.getName())
                        .equalTo("label", MY_TEAM.getValue())
                        .findAll();

                Log.d("EventsHelper", "MY_TEAM->MORE_VIDEOS all.size=" + events.size());

                for (int i = 0; i < events.size(); i++) {
                    EventModel event = events.get(i);
                    event.setEventLabel(MORE_VIDEOS.getValue());
                }

            }
        });

    }

    /**
     * Clears the local path of the event's download type from all linked remote events
     * and deletes the stored record of that download
     */
    public void clearDownloadsForEvent(Event event) {
        this.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(@android.support.annotation.NonNull Realm realm) {
                // Which path is cleared follows event.getDownloadType() with the 0, 1, 2 codes;
                // other values only log.
                RealmResults<EventModel> linked =
                    queryRemoteById(event.getUniqueId());

                for(EventModel cEvent : linked) {
                    switch (event.getDownloadType()) {
                        case 0:
                            cEvent.setHdLocalPath(null);
                            break;
                        case 1:
                            cEvent.setPanoLocalPath(null);
                            break;
                        case 2:
                            cEvent.setHighlightLocalPath(null);
                            break;
                        default:
                            Log.e("EventsHelper", "Wrong download type = " + event.getDownloadType());
                            break;
                    }
                }


                realm.copyToRealmOrUpdate(linked);
                // The row to delete is keyed with the event's own label, not DOWNLOADED_VIDEOS,
                // plus its unique id and download type; when none matches, only the linked paths
                // change.
                EventModel localEvent = realm.where(EventModel.class)
                    .equalTo("key",
                        EventModel.buildUniqueKey(
                            event.getEventLabel(),
                            event.getUniqueId(),
                            DownloadPathHelper.INSTANCE.playModeFromType(event.getDownloadType())
                        )
                    ).findFirst();

                if(localEvent != null) {
                    localEvent.deleteFromRealm();
                }
            }
        });
    }

    /**
     * Downloaded rows of an event other than the one keyed for the given quality;
     * trackDownloadFinished passes the finished row's own quality to reach its sibling rows.
     */
    private RealmResults<EventModel> queryDownloadedVideos(String eventId, StreamType quality) {
        EventLabel downloadLabel = DOWNLOADED_VIDEOS;
        return realm
                .where(EventModel.class)
                .equalTo("uniqueId", eventId)
                .beginGroup()
                .equalTo("label", downloadLabel.getValue())
                // this operator precedence is important
                .notEqualTo("key", EventModel.buildUniqueKey(downloadLabel, eventId, quality))
                .endGroup()
                .findAll();
    }

    @Nullable
    private EventModel findByKeyInRealm(Realm realmInstance, String realmKey) {
        return realmInstance
                .where(EventModel.class)
                .equalTo("key", realmKey)
                .findFirst();
    }

    /**
     * Maps one server entity to a row for the label and upserts it inside the caller's
     * transaction.
     */
    private void saveServerEvent(EventEntity eventEntity, EventLabel label, Realm realmInstance) {
        realmInstance.copyToRealmOrUpdate(EventMapper.INSTANCE.fromServerApi(eventEntity, label));
    }

    /**
     * Each server event is mapped and upserted; if any stored row with the same unique id is
     * flagged live, the new row is flagged live too, so the flag survives a refresh. Must run
     * inside a transaction, which every caller provides.
     */
    private void saveServerEvents(GetEventsEntity eventsResponse, EventLabel label, Realm realmInstance) {
        for (EventEntity eventEntity : eventsResponse.getData()) {
            EventModel nuEvent = EventMapper.INSTANCE.fromServerApi(eventEntity, label);
            EventModel editedPreviously = realmInstance
                    .where(EventModel.class)
                    .equalTo("uniqueId", nuEvent.getUniqueId())
                    .equalTo("isLive", Boolean.valueOf(true))
                    .findFirst();

            if (editedPreviously != null) {
                nuEvent.setLive(true);
            }
            realmInstance.copyToRealmOrUpdate(nuEvent);
        }
    }

    /**
     * True only when the row chosen for the quality is still downloading (non-zero downloadId), a
     * remote path exists, and the row already holds that quality's local path. A finished row
     * gives false here.
     */
    private boolean hasLocalPath(Event event, StreamType quality, String remotePath) {
        if (isUpcomingLabel(event.getEventLabel()))
            return false;

        RealmResults<EventModel> matchedEvents = queryDownloadsById(event.getUniqueId());
        if (!matchedEvents.isEmpty()) {
            EventModel eventCache = selectDownloadForQuality(matchedEvents, quality);
            if (eventCache == null) {
                return false;
            } else if (!ValidationUtils.isEmpty(remotePath) && (eventCache.getDownloadId() != 0)) {
                switch (quality) {
                    case HD:
                        return eventCache.getHdLocalPath() != null;
                    case PANORAMIC:
                        return eventCache.getPanoLocalPath() != null;
                    case HIGHLIGHT:
                        return eventCache.getHighlightLocalPath() != null;
                    default:
                        Log.e("EventsHelper", " Undefined PlayMode = " + quality);
                        return false;
                }
            }
        }
        return false;
    }

}
