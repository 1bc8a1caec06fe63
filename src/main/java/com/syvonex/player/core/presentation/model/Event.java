/*
 * Holds one event's data for the presentation layer: type, payment, sport, permission and label
 * enums, stream and local file paths, dates, teams, scores, tags, highlights and a nested media
 * block of pre-roll and logo strings. The object moves between Android components as a Parcel:
 * writeToParcel writes the fields in a fixed order and the Parcel constructor reads them back in
 * that same order, with nested Media, Logos and PreRolls parcelled the same way. equals and
 * hashCode treat events with the same id as equal, while areSame compares most content fields.
 * Static helpers read an event to decide whether the score edit dialog should appear and which
 * highlight is active.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvonex.player.core.api.model.events.ConnectedSystemData;
import com.syvonex.player.core.api.model.events.EventsLabelStatus;
import com.syvonex.player.core.presentation.model.event.Highlight;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.core.util.MediaFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Mutable, Parcelable event model; callers change it through setters and the tag methods, and the
 * copy constructor gives a separate snapshot with its own lists and dates.
 */
public class Event implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild an Event from a Parcel; it delegates
     * to the protected Parcel constructor.
     */
    public static final Creator<Event> CREATOR = new Creator< Event >() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
    /**
     * Built once when the class loads, so the short date style and the locale are fixed at that
     * moment; a later change of the default locale does not reach this formatter.
     */
    private static final DateFormat DATE_FORMAT = java.text.DateFormat.
                                                          getDateInstance(DateFormat.SHORT, Locale.getDefault());
    /**
     * Formats only hours and minutes on a 24-hour clock, e.g. a start at 9:05 PM gives "21:05";
     * the locale is captured at class load, like DATE_FORMAT.
     */
    private static final SimpleDateFormat TIME_FORMAT =
            new SimpleDateFormat("HH:mm", Locale.getDefault());
    /**
     * Public and final: callers can add or remove highlights directly but cannot swap the list,
     * and getActiveHighlight scans it.
     */
    public final List< Highlight > highlights = new ArrayList<>();
    /**
     * Exposed as the live list through getTags and changed through addTag, removeTag and
     * clearTags; areSame does not compare it.
     */
    private final ArrayList< Tag > tags = new ArrayList<>();
    /**
     * Identifies the event; equals and hashCode compare events by this id only.
     */
    private String uniqueId;
    private EventType eventType;
    private PaymentOption paymentOption;
    private SportType sportType;
    private Permission permission;
    private EventLabel eventLabel;
    private boolean isFavorite;
    private String name;
    private boolean isExclusive;
    private String panoUrl;
    private String hdUrl;
    private String highlightUrl;
    private Date startDate;
    private Date endDate;
    private boolean isAutoProduction;
    private ConnectedSystemData connectedSystemData;
    private String clubId;
    private long downloadId;
    private String hdLocalPath;
    private String panoLocalPath;
    private String highlightLocalPath;
    private boolean isHdLoad;
    private int downloadType;
    private boolean isDownloaded;
    private String eventLogoUrl;
    private String mainBackEndId;
    private Media media;
    private boolean shouldShowLogo;
    private EventsLabelStatus eventsLabelStatus;
    private Integer firstTeamScore;
    private Integer secondTeamScore;
    private boolean hasAlreadySeenEditDialog;
    private String cameraAutoProduction;
    private String hdMp4Url;
    private String panoMp4Url;
    private String thumbnailPath;
    private String streamType;
    private long fileSize;

    /**
     * True only for a non-null event of type GAME that lacks at least one score; e.g. a GAME with
     * first score 2 and second null gives true, a GAME with both scores set gives false, and a
     * null event gives false.
     */
    public static boolean doesntHaveScoreboard(Event event) {
        return event != null &&
                       (event.getFirstTeamScore() == null || event.getSecondTeamScore() == null)
                       && event.getEventType() == EventType.GAME;
    }

    /**
     * Returns the first highlight in list order whose isActive is Boolean.TRUE, or null; nothing
     * is searched when MediaFormatter.isNullOrEmpty reports the highlightUrl, so a list with an
     * active entry still yields null if that URL is absent.
     */
    public static Highlight getActiveHighlight(Event event) {
        if (event == null || event.highlights == null || MediaFormatter.isNullOrEmpty(event.highlightUrl)) {
            return null;
        }

        for (Highlight highlight : event.highlights) {
            // isActive is a boxed Boolean, so the null check comes first; unboxing a null here
            // would throw.
            if (highlight.isActive != null && highlight.isActive) {
                return highlight;
            }
        }

        return null;
    }

    /**
     * Returns the same shared CREATOR instance as the static field.
     */
    public static Creator< Event > getCREATOR () {
        return CREATOR;
    }

    /**
     * doesntHaveScoreboard is false for a null event, so the && stops before
     * isHasAlreadySeenEditDialog is called on it; the result is true only for a score-less GAME
     * whose dialog flag is still false.
     */
    public static boolean shouldShowEditDialog(Event event) {
        return doesntHaveScoreboard(event) && !event.isHasAlreadySeenEditDialog();
    }

    /**
     * Both teams start as empty Team objects, but the Parcel constructor replaces them with
     * whatever readParcelable returns, which can be null if null was written.
     */
    private Team firstTeam = new Team();
    private Team secondTeam = new Team();

    /**
     * Leaves every field at its default: enums, strings, dates and scores null, flags false,
     * numbers zero, lists empty and both teams fresh Team objects.
     */
    public Event() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or moving a
     * field on one side without the other shifts every later read and corrupts the object or
     * throws.
     */
    protected Event(Parcel in) {
        // Fills the already-created final list instead of assigning a new one; the class loader
        // lets the Parcel rebuild Tag objects.
        in.readList(tags, Tag.class.getClassLoader());
        uniqueId = in.readString();
        int tmpEventType = in.readInt();
        // -1 marks a null enum; any other value is an ordinal looked up in values(), so the writer
        // and reader must share the same constant order, e.g. ordinal 0 maps to the first declared
        // EventType.
        eventType = tmpEventType == -1 ? null : EventType.values()[tmpEventType];
        int tmpPaymentOption = in.readInt();
        paymentOption = tmpPaymentOption == -1 ? null : PaymentOption.values()[tmpPaymentOption];
        int tmpSportType = in.readInt();
        sportType = tmpSportType == -1 ? null : SportType.values()[tmpSportType];
        int tmpPermission = in.readInt();
        permission = tmpPermission == -1 ? null : Permission.values()[tmpPermission];
        int tmpEventLarge = in.readInt();
        eventLabel = tmpEventLarge == -1 ? null : EventLabel.values()[tmpEventLarge];
        isFavorite = in.readByte() != 0;
        name = in.readString();
        isExclusive = in.readByte() != 0;
        panoUrl = in.readString();
        hdUrl = in.readString();
        highlightUrl = in.readString();
        firstTeam = in.readParcelable(Team.class.getClassLoader());
        secondTeam = in.readParcelable(Team.class.getClassLoader());
        // -1 was written for a null date, so it maps back to null; any other value is milliseconds
        // since the epoch.
        long tmpStartDate = in.readLong();
        startDate = tmpStartDate == -1 ? null : new Date(tmpStartDate);
        long tmpEndDate = in.readLong();
        endDate = tmpEndDate == -1 ? null : new Date(tmpEndDate);
        isAutoProduction = in.readByte() != 0;
        connectedSystemData = in.readParcelable(ConnectedSystemData.class.getClassLoader());
        clubId = in.readString();
        downloadId = in.readLong();
        hdLocalPath = in.readString();
        panoLocalPath = in.readString();
        highlightLocalPath = in.readString();
        isHdLoad = in.readByte() != 0;
        downloadType = in.readInt();
        isDownloaded = in.readByte() != 0;
        eventLogoUrl = in.readString();
        mainBackEndId = in.readString();
        media = in.readParcelable(Media.class.getClassLoader());
        shouldShowLogo = in.readByte() != 0;
        int tmpEventsLabelStatus = in.readInt();
        // Same ordinal scheme as the other enums, with the condition written the other way round.
        eventsLabelStatus = tmpEventsLabelStatus != -1 ? EventsLabelStatus.values()[tmpEventsLabelStatus] : null;
        // Scores travel as Serializable so that a null Integer survives the trip; a primitive int
        // could not carry null.
        firstTeamScore = (Integer) in.readSerializable();
        secondTeamScore = (Integer) in.readSerializable();
        hasAlreadySeenEditDialog = in.readByte() != 0;
        // Highlights come late in the stream, after the score and dialog fields, matching the
        // position of writeList(highlights) in writeToParcel.
        in.readList(highlights, Highlight.class.getClassLoader());
        cameraAutoProduction = in.readString();
        hdMp4Url = in.readString();
        panoMp4Url = in.readString();
        thumbnailPath = in.readString();
        streamType = in.readString();
        // fileSize is the last value written, so this read must stay last.
        fileSize = in.readLong();
    }

    /**
     * Copy constructor; event and both of its teams must be non-null, or the field reads and clone
     * calls throw NullPointerException.
     */
    public Event(Event event) {
        uniqueId = event.uniqueId;
        eventType = event.eventType;
        paymentOption = event.paymentOption;
        sportType = event.sportType;
        permission = event.permission;
        eventLabel = event.eventLabel;
        isFavorite = event.isFavorite;
        name = event.name;
        isExclusive = event.isExclusive;
        panoUrl = event.panoUrl;
        hdUrl = event.hdUrl;
        highlightUrl = event.highlightUrl;
        // Teams are copied through Team.clone; tags and highlights below are copied into this
        // object's own lists but the elements themselves are shared with the source.
        firstTeam = event.firstTeam.clone();
        tags.addAll(event.tags);
        secondTeam = event.secondTeam.clone();

        // Dates are mutable, so new Date objects are made to keep changes to one copy from showing
        // in the other; null dates stay null.
        if (event.startDate != null) {
            startDate = new Date(event.startDate.getTime());
        }

        if (event.endDate != null) {
            endDate = new Date(event.endDate.getTime());
        }

        isAutoProduction = event.isAutoProduction;
        // connectedSystemData and media are assigned by reference, so both events point to the
        // same objects.
        connectedSystemData = event.connectedSystemData;
        clubId = event.clubId;
        downloadId = event.downloadId;
        fileSize = event.fileSize;
        hdLocalPath = event.hdLocalPath;
        panoLocalPath = event.panoLocalPath;
        highlightLocalPath = event.highlightLocalPath;
        isHdLoad = event.isHdLoad;
        downloadType = event.downloadType;
        eventLogoUrl = event.eventLogoUrl;
        mainBackEndId = event.mainBackEndId;
        media = event.media;
        isDownloaded = event.isDownloaded;
        shouldShowLogo = event.shouldShowLogo;
        eventsLabelStatus = event.eventsLabelStatus;
        firstTeamScore = event.firstTeamScore;
        secondTeamScore = event.secondTeamScore;
        hasAlreadySeenEditDialog = event.hasAlreadySeenEditDialog;
        highlights.addAll(event.highlights);
        cameraAutoProduction = event.cameraAutoProduction;
        hdMp4Url = event.hdMp4Url;
        panoMp4Url = event.panoMp4Url;
        thumbnailPath = event.thumbnailPath;
        streamType = event.streamType;
    }

    /**
     * Appends without a duplicate check, so the same tag can be added more than once.
     */
    public void addTag(Tag tag) {
        tags.add(tag);
    }

    /**
     * Field-by-field comparison, unlike equals which checks only the id; every field tested here
     * must match, while fields it skips, such as tags, media, local paths, fileSize and
     * streamType, do not affect the result.
     */
    public boolean areSame(Object o) {
        if (this == o) return true;
        // getClass() rather than instanceof, so an instance of a subclass never matches a plain
        // Event.
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Null-safe string check: two null names match, a null and a non-null name do not, and
        // otherwise String.equals decides.
        if (name != null ? !name.equals(event.name) : event.name != null) return false;
        if (uniqueId != null ? !uniqueId.equals(event.uniqueId) : event.uniqueId != null)
            return false;
        if (panoUrl != null ? !panoUrl.equals(event.panoUrl) : event.panoUrl != null) return false;
        if (hdUrl != null ? !hdUrl.equals(event.hdUrl) : event.hdUrl != null) return false;
        if (highlightUrl != null ?
                    !highlightUrl.equals(event.highlightUrl) :
                    event.highlightUrl != null) return false;
        // Team comparison relies on Team.equals; a null team on both sides counts as a match.
        if (firstTeam != null ?
                    !firstTeam.equals(event.firstTeam) :
                    event.firstTeam != null) return false;
        if (secondTeam != null ?
                    !secondTeam.equals(event.secondTeam) :
                    event.secondTeam != null) return false;
        if (startDate != null ?
                    !startDate.equals(event.startDate) :
                    event.startDate != null) return false;
        if (endDate != null ? !endDate.equals(event.endDate) : event.endDate != null) return false;
        if (isFavorite != event.isFavorite) return false;
        if (isDownloaded != event.isDownloaded) return false;
        if (downloadId != event.downloadId) return false;
        if (isExclusive != event.isExclusive) return false;
        if (isAutoProduction != event.isAutoProduction) return false;
        // Enums are compared with != since each constant is a single instance.
        if (eventType != event.eventType) return false;
        if (paymentOption != event.paymentOption) return false;
        if (sportType != event.sportType) return false;
        if (permission != event.permission) return false;
        if (eventLabel != event.eventLabel) return false;
        if (cameraAutoProduction != null ?
                    !cameraAutoProduction.equals(event.cameraAutoProduction) :
                    event.cameraAutoProduction != null) return false;
        if (clubId != null ? !clubId.equals(event.clubId) : event.clubId != null) return false;
        if (hasAlreadySeenEditDialog != event.hasAlreadySeenEditDialog) return false;
        // Boxed scores go through equals, so two Integer objects holding 3 match even when they
        // are different instances.
        if (firstTeamScore != null ?
                    !firstTeamScore.equals(event.firstTeamScore) :
                    event.firstTeamScore != null) return false;
        if (secondTeamScore != null ?
                    !secondTeamScore.equals(event.secondTeamScore) :
                    event.secondTeamScore != null) return false;
        if (hdMp4Url != null ? !hdMp4Url.equals(event.hdMp4Url) : event.hdMp4Url != null)
            return false;
        if (panoMp4Url != null ? !panoMp4Url.equals(event.panoMp4Url) : event.panoMp4Url != null)
            return false;
        if (thumbnailPath != null ?
                    !thumbnailPath.equals(event.thumbnailPath) :
                    event.thumbnailPath != null) return false;
        // Compares highlight lists in order using each Highlight's equals, so the same entries in
        // a different order give false.
        return highlights.equals(event.highlights);

    }

    /**
     * Empties the live list, so a list reference obtained earlier through getTags also becomes
     * empty.
     */
    public void clearTags() {
        tags.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Event event = (Event) o;

        // Two events with null ids are equal, and an event with a null id never equals one with an
        // id.
        if (uniqueId != null ? !uniqueId.equals(event.uniqueId) : event.uniqueId != null)
            return false;

        return true;
    }

    public String getCameraAutoProduction () {
        return cameraAutoProduction;
    }

    public void setCameraAutoProduction (String cameraAutoProduction) {
        this.cameraAutoProduction = cameraAutoProduction;
    }

    public String getClubId () {
        return clubId;
    }

    public void setClubId (String clubId) {
        this.clubId = clubId;
    }

    public ConnectedSystemData getConnectedSystemData () {
        return connectedSystemData;
    }

    public void setConnectedSystemData (ConnectedSystemData connectedSystemData) {
        this.connectedSystemData = connectedSystemData;
    }

    /**
     * Formats startDate with the shared short-style DATE_FORMAT; startDate must be non-null.
     */
    public String getDateFormatted () {
        return DATE_FORMAT.format(startDate);
    }

    public long getDownloadId () {
        return downloadId;
    }

    public void setDownloadId (long downloadId) {
        this.downloadId = downloadId;
    }

    public int getDownloadType () {
        return downloadType;
    }

    public void setDownloadType (int downloadType) {
        this.downloadType = downloadType;
    }

    /**
     * Returns the length in milliseconds, e.g. a start at 10:00 and an end at 11:30 on the same
     * day give 5,400,000; both dates must be non-null, and an end before the start gives a
     * negative value.
     */
    public long getDuration () {
        return getEndDate().getTime() - getStartDate().getTime();
    }

    public Date getEndDate () {
        return endDate;
    }

    public void setEndDate (Date endDate) {
        this.endDate = endDate;
    }

    public EventLabel getEventLabel () {
        return eventLabel;
    }

    public void setEventLabel (EventLabel eventLabel) {
        this.eventLabel = eventLabel;
    }

    public String getEventLogoUrl () {
        return eventLogoUrl;
    }

    public void setEventLogoUrl (String eventLogoUrl) {
        this.eventLogoUrl = eventLogoUrl;
    }

    public EventType getEventType () {
        return eventType;
    }

    public void setEventType (EventType eventType) {
        this.eventType = eventType;
    }

    public EventsLabelStatus getEventsLabelStatus () {
        return eventsLabelStatus;
    }

    public void setEventsLabelStatus (EventsLabelStatus eventsLabelStatus) {
        this.eventsLabelStatus = eventsLabelStatus;
    }

    public long getFileSize () {
        return fileSize;
    }

    public void setFileSize (long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Returns the stored Team itself, not a copy, so changes made through it show in this event.
     */
    public Team getFirstTeam () {
        return firstTeam;
    }

    public void setFirstTeam (Team firstTeam) {
        this.firstTeam = firstTeam;
    }

    public Integer getFirstTeamScore () {
        return firstTeamScore;
    }

    public void setFirstTeamScore (Integer firstTeamScore) {
        this.firstTeamScore = firstTeamScore;
    }

    public String getHdLocalPath () {
        return hdLocalPath;
    }

    public void setHdLocalPath (String hdLocalPath) {
        this.hdLocalPath = hdLocalPath;
    }

    public String getHdMp4Url () {
        return hdMp4Url;
    }

    public void setHdMp4Url (String hdMp4Url) {
        this.hdMp4Url = hdMp4Url;
    }

    public String getHdUrl () {
        return hdUrl;
    }

    public void setHdUrl (String hdUrl) {
        this.hdUrl = hdUrl;
    }

    public String getHighlightLocalPath () {
        return highlightLocalPath;
    }

    public void setHighlightLocalPath (String highlightLocalPath) {
        this.highlightLocalPath = highlightLocalPath;
    }

    public String getHighlightUrl () {
        return highlightUrl;
    }

    public void setHighlightUrl (String highlightUrl) {
        this.highlightUrl = highlightUrl;
    }

    public String getMainBackEndId () {
        return mainBackEndId;
    }

    public void setMainBackEndId (String mainBackEndId) {
        this.mainBackEndId = mainBackEndId;
    }

    public Media getMedia () {
        return media;
    }

    public void setMedia (Media media) {
        this.media = media;
    }

    public String getName () {
        return name;
    }

    public void setName (String name) {
        this.name = name;
    }

    public String getPanoLocalPath () {
        return panoLocalPath;
    }

    public void setPanoLocalPath (String panoLocalPath) {
        this.panoLocalPath = panoLocalPath;
    }

    public String getPanoMp4Url () {
        return panoMp4Url;
    }

    public void setPanoMp4Url (String panoMp4Url) {
        this.panoMp4Url = panoMp4Url;
    }

    public String getPanoUrl () {
        return panoUrl;
    }

    public void setPanoUrl (String panoUrl) {
        this.panoUrl = panoUrl;
    }

    public PaymentOption getPaymentOption () {
        return paymentOption;
    }

    public void setPaymentOption (PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public Permission getPermission () {
        return permission;
    }

    public void setPermission (Permission permission) {
        this.permission = permission;
    }

    public Team getSecondTeam () {
        return secondTeam;
    }

    public void setSecondTeam (Team secondTeam) {
        this.secondTeam = secondTeam;
    }

    public Integer getSecondTeamScore () {
        return secondTeamScore;
    }

    public void setSecondTeamScore (Integer secondTeamScore) {
        this.secondTeamScore = secondTeamScore;
    }

    public SportType getSportType () {
        return sportType;
    }

    public void setSportType (SportType sportType) {
        this.sportType = sportType;
    }

    public Date getStartDate () {
        return startDate;
    }

    public void setStartDate (Date startDate) {
        this.startDate = startDate;
    }

    public String getStreamType () {
        return streamType;
    }

    public void setStreamType (String streamType) {
        this.streamType = streamType;
    }

    /**
     * Returns the internal list itself, so callers that add to or remove from it change this
     * event's tags.
     */
    public List< Tag > getTags () {
        return tags;
    }

    public String getThumbnailPath () {
        return thumbnailPath;
    }

    public void setThumbnailPath (String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Formats startDate as "HH:mm" with the shared TIME_FORMAT; startDate must be non-null.
     */
    public String getTimeFormatted () {
        return TIME_FORMAT.format(startDate);
    }

    public String getUniqueId () {
        return uniqueId;
    }

    public void setUniqueId (String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * Derived from uniqueId alone so that events equal under equals produce the same hash; a null
     * id hashes to 0.
     */
    @Override
    public int hashCode () {
        return uniqueId != null ? uniqueId.hashCode() : 0;
    }

    public boolean isAutoProduction () {
        return isAutoProduction;
    }

    public void setAutoProduction (boolean autoProduction) {
        isAutoProduction = autoProduction;
    }

    public boolean isDownloaded () {
        return isDownloaded;
    }

    public void setDownloaded (boolean downloaded) {
        isDownloaded = downloaded;
    }

    public boolean isExclusive () {
        return isExclusive;
    }

    public boolean isFavorite () {
        return isFavorite;
    }

    public void setFavorite (boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isHasAlreadySeenEditDialog () {
        return hasAlreadySeenEditDialog;
    }

    public void setHasAlreadySeenEditDialog (boolean hasAlreadySeenEditDialog) {
        this.hasAlreadySeenEditDialog = hasAlreadySeenEditDialog;
    }

    /**
     * Removes the first matching tag only, as matched by Tag.equals; a tag added twice leaves one
     * copy behind.
     */
    public void removeTag(Tag tag) {
        tags.remove(tag);
    }

    public void setIsExclusive(boolean isExclusive) {
        this.isExclusive = isExclusive;
    }

    public void setShouldShowLogo(boolean shouldShowLogo) {
        this.shouldShowLogo = shouldShowLogo;
    }

    public boolean shouldShowLogo() {
        return shouldShowLogo;
    }

    /**
     * Builds a debug string from most fields; media, scores, tags' internal fields beyond their
     * own toString, thumbnailPath, cameraAutoProduction and streamType are left out, and
     * highlights are printed without a field label.
     */
    @Override
    public String toString() {
        return "Event{" +
                       "tags=" +
                       tags +
                       ", uniqueId='" +
                       uniqueId +
                       '\'' +
                       ", eventType=" +
                       eventType +
                       ", paymentOption=" +
                       paymentOption +
                       ", sportType=" +
                       sportType +
                       ", permission=" +
                       permission +
                       ", eventLabel=" +
                       eventLabel +
                       ", isFavorite=" +
                       isFavorite +
                       ", name='" +
                       name +
                       '\'' +
                       ", isExclusive=" +
                       isExclusive +
                       ", panoUrl='" +
                       panoUrl +
                       '\'' +
                       ", hdUrl='" +
                       hdUrl +
                       '\'' +
                       ", highlightUrl='" +
                       highlightUrl +
                       '\'' +
                       ", panoMp4Url='" +
                       panoMp4Url +
                       '\'' +
                       ", hdMp4Url='" +
                       hdMp4Url +
                       '\'' +
                       ", " +
                       highlights +
                       "', firstTeam=" +
                       firstTeam +
                       ", secondTeam=" +
                       secondTeam +
                       ", startDate=" +
                       startDate +
                       ", endDate=" +
                       endDate +
                       ", isAutoProduction=" +
                       isAutoProduction +
                       ", connectedSystemData=" +
                       connectedSystemData +
                       ", clubId='" +
                       clubId +
                       '\'' +
                       ", downloadId=" +
                       downloadId +
                       ", fileSize=" +
                       fileSize +
                       ", hdLocalPath='" +
                       hdLocalPath +
                       '\'' +
                       ", panoLocalPath='" +
                       panoLocalPath +
                       '\'' +
                       ", highlightLocalPath='" +
                       highlightLocalPath +
                       '\'' +
                       ", isHdLoad=" +
                       isHdLoad +
                       ", downloadType=" +
                       downloadType +
                       ", eventLogoUrl='" +
                       eventLogoUrl +
                       '\'' +
                       ", mainBackEndId=" +
                       mainBackEndId +
                       ", shouldShowLogo=" +
                       shouldShowLogo +
                       ", eventsLabelStatus=" +
                       eventsLabelStatus +
                       '}';
    }

    /**
     * No file descriptors are carried, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order here is the read order in the Parcel constructor; keep both in step when fields
     * change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(tags);
        dest.writeString(uniqueId);
        // Null enums are written as -1 and others as their ordinal, which the reader maps back
        // through values().
        dest.writeInt(eventType == null ? -1 : eventType.ordinal());
        dest.writeInt(paymentOption == null ? -1 : paymentOption.ordinal());
        dest.writeInt(sportType == null ? -1 : sportType.ordinal());
        dest.writeInt(permission == null ? -1 : permission.ordinal());
        dest.writeInt(eventLabel == null ? -1 : eventLabel.ordinal());
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeString(name);
        dest.writeByte((byte) (isExclusive ? 1 : 0));
        dest.writeString(panoUrl);
        dest.writeString(hdUrl);
        dest.writeString(highlightUrl);
        // Teams are written with flags 0, while media further down passes the caller's flags
        // through.
        dest.writeParcelable(firstTeam, 0);
        dest.writeParcelable(secondTeam, 0);
        // A null date is written as -1 so the reader can restore null.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeByte((byte) (isAutoProduction ? 1 : 0));
        dest.writeParcelable(connectedSystemData, 0);
        dest.writeString(clubId);
        dest.writeLong(downloadId);
        dest.writeString(hdLocalPath);
        dest.writeString(panoLocalPath);
        dest.writeString(highlightLocalPath);
        dest.writeByte((byte) (isHdLoad ? 1 : 0));
        dest.writeInt(downloadType);
        dest.writeByte((byte) (isDownloaded ? 1 : 0));
        dest.writeString(eventLogoUrl);
        dest.writeString(mainBackEndId);
        dest.writeParcelable(media, flags);
        dest.writeByte((byte) (shouldShowLogo ? 1 : 0));
        dest.writeInt(eventsLabelStatus != null ? eventsLabelStatus.ordinal() : -1);
        // Written as Serializable so that a null score can be told apart from a zero score on the
        // reading side.
        dest.writeSerializable(firstTeamScore);
        dest.writeSerializable(secondTeamScore);
        dest.writeByte((byte) (hasAlreadySeenEditDialog ? 1 : 0));
        dest.writeList(highlights);
        dest.writeString(cameraAutoProduction);
        dest.writeString(hdMp4Url);
        dest.writeString(panoMp4Url);
        dest.writeString(thumbnailPath);
        dest.writeString(streamType);
        dest.writeLong(fileSize);
    }

    /**
     * Groups a pre-roll block and a logo block; either can be null, and it parcels them as nested
     * Parcelables, preRolls first.
     */
    public static class Media implements Parcelable {

        /**
         * Lets Android rebuild Media from a Parcel through the protected constructor.
         */
        public static final Creator<Media> CREATOR = new Creator< Media >() {
            @Override
            public Media createFromParcel(Parcel in) {
                return new Media(in);
            }

            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }
        };

        private Event.Media.PreRolls preRolls;
        private Event.Media.Logos logos;

        public Media() {
        }

        /**
         * Reads preRolls then logos, the order writeToParcel writes them; each can come back null.
         */
        protected Media(Parcel in) {
            preRolls = in.readParcelable(PreRolls.class.getClassLoader());
            logos = in.readParcelable(Logos.class.getClassLoader());
        }

        public Logos getLogos () {
            return logos;
        }

        public void setLogos (Logos logos) {
            this.logos = logos;
        }

        public PreRolls getPreRolls () {
            return preRolls;
        }

        public void setPreRolls (PreRolls preRolls) {
            this.preRolls = preRolls;
        }

        @Override
        public int describeContents () {
            return 0;
        }

        /**
         * Passes the caller's flags on to both nested objects.
         */
        @Override
        public void writeToParcel (Parcel dest, int flags) {
            dest.writeParcelable(preRolls, flags);
            dest.writeParcelable(logos, flags);
        }

        /**
         * Four strings keyed by playback context: live, vod, cutClip and download; all start null.
         */
        public static class Logos implements Parcelable {

            /**
             * Lets Android rebuild Logos from a Parcel through the protected constructor.
             */
            public static final Creator<Logos> CREATOR = new Creator< Logos >() {
                @Override
                public Logos createFromParcel(Parcel in) {
                    return new Logos(in);
                }

                @Override
                public Logos[] newArray(int size) {
                    return new Logos[size];
                }
            };

            private String live;
            private String vod;
            private String cutClip;
            private String download;

            public Logos() {
            }

            /**
             * Reads the four strings in the same live, vod, cutClip, download order that
             * writeToParcel uses.
             */
            protected Logos(Parcel in) {
                live = in.readString();
                vod = in.readString();
                cutClip = in.readString();
                download = in.readString();
            }

            public String getCutClip () {
                return cutClip;
            }

            public void setCutClip (String cutClip) {
                this.cutClip = cutClip;
            }

            public String getDownload () {
                return download;
            }

            public void setDownload (String download) {
                this.download = download;
            }

            public String getLive () {
                return live;
            }

            public void setLive (String live) {
                this.live = live;
            }

            public String getVod () {
                return vod;
            }

            public void setVod (String vod) {
                this.vod = vod;
            }

            @Override
            public int describeContents () {
                return 0;
            }

            /**
             * Write order must stay live, vod, cutClip, download to match the Parcel constructor.
             */
            @Override
            public void writeToParcel (Parcel dest, int flags) {
                dest.writeString(live);
                dest.writeString(vod);
                dest.writeString(cutClip);
                dest.writeString(download);
            }
        }

        /**
         * Same four string slots as Logos, parcelled the same way but held as a separate type
         * inside Media.
         */
        public static class PreRolls implements Parcelable {

            /**
             * Lets Android rebuild PreRolls from a Parcel through the protected constructor.
             */
            public static final Creator<PreRolls> CREATOR = new Creator< PreRolls >() {
                @Override
                public PreRolls createFromParcel(Parcel in) {
                    return new PreRolls(in);
                }

                @Override
                public PreRolls[] newArray(int size) {
                    return new PreRolls[size];
                }
            };

            private String live;
            private String vod;
            private String cutClip;
            private String download;

            public PreRolls() {
            }

            /**
             * Reads the strings in live, vod, cutClip, download order to match writeToParcel.
             */
            protected PreRolls(Parcel in) {
                live = in.readString();
                vod = in.readString();
                cutClip = in.readString();
                download = in.readString();
            }

            public String getCutClip () {
                return cutClip;
            }

            public void setCutClip (String cutClip) {
                this.cutClip = cutClip;
            }

            public String getDownload () {
                return download;
            }

            public void setDownload (String download) {
                this.download = download;
            }

            public String getLive () {
                return live;
            }

            public void setLive (String live) {
                this.live = live;
            }

            public String getVod () {
                return vod;
            }

            public void setVod (String vod) {
                this.vod = vod;
            }

            @Override
            public int describeContents () {
                return 0;
            }

            /**
             * Write order must stay live, vod, cutClip, download to match the Parcel constructor
             * above.
             */
            @Override
            public void writeToParcel (Parcel dest, int flags) {
                dest.writeString(live);
                dest.writeString(vod);
                dest.writeString(cutClip);
                dest.writeString(download);
            }
        }
    }
}
