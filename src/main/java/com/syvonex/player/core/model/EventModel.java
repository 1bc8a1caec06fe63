package com.syvonex.player.core.model;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.DownloadPathHelper;
import com.syvonex.player.sdk.StreamType;

import io.realm.ar;
import io.realm.au;
import io.realm.l;

import java.util.Date;

public class EventModel extends au implements l {

    /**
     * Plain concatenation of decimal downloadId, DownloadPathHelper.typeName(type),
     * status.getValue() and uniqueId. For example, downloadId 42 with uniqueId "abc" gives "42",
     * then the type name, then the label value, then "abc". A null status throws
     * NullPointerException, and a null uniqueId appends "null".
     */
    public static String buildEventKey(long downloadId, int type, EventLabel status, String uniqueId) {
        return downloadId + DownloadPathHelper.typeName(type) + status.getValue() + uniqueId;
    }

    /**
     * Same as buildEventKey without downloadId and type. Every download with one label and
     * uniqueId therefore shares this key.
     */
    public static String buildLabelKey(EventLabel status, String uniqueId) {
        return status.getValue() + uniqueId;
    }

    /**
     * The stream type comes first through toString(). A null type or status throws
     * NullPointerException, and a null uniqueId appends "null".
     */
    public static String buildUniqueKey(EventLabel status, String uniqueId, StreamType type) {
        return type.toString() + status.getValue() + uniqueId;
    }

    private String key;
    //уникальный ключ
    private String uniqueId;
    //метка события
    private String eventLabel;
    //имя события
    private String name;
    //тип события
    private String eventType;
    //тип платного события
    private String paymentOption;
    //тип разрешения на просмотр
    private String permission;
    //тип спорта, строкой
    private String sportType;
    //показатель, является ли событие избранным для юзера
    private boolean isFavorite;
    //коллекция тегов события
    private ar<StreamModel> tags;
    //хайлайты события
    private ar<HighlightModel> highlights;
    //показатель, является ли событие эксклюзивным
    private boolean isExclusive;
    //URL событий
    private String panoUrl;
    private String hdUrl;
    private String highlightUrl;
    //Код события
    private String eventCode;
    //Подзаголовок события
    private String eventSubtitle;
    //Название первой команды
    private String firstTeam;
    //Название второй команды
    private String secondTeam;
    //Дата начала события
    private Date startDate;
    //Дата конца события
    private Date endDate;
    private boolean isAutoProduction;
    private String venue;
    private String sourceSystem;
    //ИД клуба привязанного к событию
    private String clubId;
    //иконка события
    private String eventLogoUrl;
    //Id скачиваемого события
    private long downloadId;
    //тип скачанного события
    private int downloadType;
    //путь к скачанному стриму
    private String hdLocalPath;
    private String panoLocalPath;
    private String highlightLocalPath;
    //Размер загружаемого контента
    private long downloadSize;
    /**
     * Boxed, so it can stay null. It is set only through a(Boolean).
     */
    private Boolean isScoreboard;
    private String mainBackEndId;
    //мета контейнер
    private EventMeta eventMeta;
    private boolean shouldShowLogo;
    private String eventsLabelStatus;
    //заметка пользователя к событию
    private String eventNotes;
    //текущий счет
    private Integer scoreHome;
    /**
     * Both scores are Integer and stay null until set. The primitive fields instead default to 0
     * or false.
     */
    private Integer scoreAway;
    //является ли событие трансляцией
    private boolean isLive;
    //категория события
    private String eventCategory;
    //описание события
    private String eventDescription;
    private String eventSource;

    /**
     * The only field without an accessor pair. It is read by isDraft() and assigned only by the
     * copy constructor.
     */
    private boolean isDraft = false;

    /**
     * Leaves tags, highlights and every other reference field null, and primitives at 0 or false.
     */
    public EventModel() {
    }

    /**
     * Copies field by field through the setters. highlights, eventCode, eventSubtitle,
     * isScoreboard, shouldShowLogo, scoreHome, scoreAway and isLive are not copied and keep their
     * defaults.
     */
    public EventModel(EventModel other) {
        C(other.getKey());
        D(other.getUniqueId());
        E(other.getEventLabel());
        F(other.getName());
        G(other.getEventType());
        H(other.getPaymentOption());
        I(other.getPermission());
        J(other.getSportType());
        f(other.isFavorite());
        c(other.getTags());
        g(other.isExclusive());
        K(other.getPanoUrl());
        L(other.getHdUrl());
        M(other.getHighlightUrl());
        P(other.getFirstTeam());
        Q(other.getSecondTeam());
        c(other.getStartDate());
        d(other.getEndDate());
        h(other.isAutoProduction());
        R(other.getVenue());
        S(other.getSourceSystem());
        T(other.getClubId());
        U(other.getEventLogoUrl());
        c(other.getDownloadId());
        // Reads downloadType through at() directly. getDownloadType() returns the same value.
        b(other.at());
        V(other.getHdLocalPath());
        W(other.getPanoLocalPath());
        X(other.getHighlightLocalPath());
        d(other.getDownloadSize());
        Y(other.getMainBackEndId());
        b(other.getEventMeta());
        // isDraft has no setter, so this direct assignment is the only way a copy carries the
        // flag.
        isDraft = other.isDraft();
        Z(other.getEventsLabelStatus());
        ab(other.getEventCategory());
        ac(other.getEventDescription());
        ad(other.getEventSource());
        aa(other.getEventNotes());
    }

    /**
     * Getters and setters delegate to the letter accessors below. Check which field an accessor
     * touches before reusing it, since names do not follow fields.
     */
    public String getEventCategory() {
        return aH();
    }

    public void setEventCategory(String eventCategory) {
        ab(eventCategory);
    }

    public long getDownloadSize() {
        return ax();
    }

    public void setDownloadSize(long size) {
        d(size);
    }

    public String getClubId() {
        return aq();
    }

    public void setClubId(String clubId) {
        T(clubId);
    }

    public String getVenue() {
        return ao();
    }

    public void setVenue(String venue) {
        R(venue);
    }

    public String getSourceSystem() {
        return ap();
    }

    public void setSourceSystem(String sourceSystem) {
        S(sourceSystem);
    }

    public long getDownloadId() {
        return as();
    }

    public void setDownloadId(long downloadId) {
        c(downloadId);
    }


    public int getDownloadType() {
        return at();
    }

    public void setDownloadType(int type) {
        b(type);
    }

    public Date getEndDate() {
        return am();
    }

    public void setEndDate(Date endDate) {
        d(endDate);
    }

    public String getEventLogoUrl() {
        return ar();
    }

    public void setEventLogoUrl(String logoUrl) {
        U(logoUrl);
    }

    public String getEventType() {
        return W();
    }

    public void setEventType(String eventStream) {
        G(eventStream);
    }

    public String getEventsLabelStatus() {
        return aC();
    }

    public void setEventsLabelStatus(String eventsLabelStatus) {
        Z(eventsLabelStatus);
    }

    public String getFirstTeam() {
        return aj();
    }

    public void setFirstTeam(String firstTeam) {
        P(firstTeam);
    }

    public String getEventCode() {
        return ah();
    }

    public void setEventCode(String eventNumber) {
        N(eventNumber);
    }

    public String getEventSubtitle() {
        return ai();
    }

    public void setEventSubtitle(String eventSubtitle) {
        O(eventSubtitle);
    }

    /**
     * May return null. Unboxing it into an int throws NullPointerException.
     */
    public Integer getScoreHome() {
        return aE();
    }

    public void setScoreHome(Integer scoreHome) {
        c(scoreHome);
    }

    public String getHdLocalPath() {
        return au();
    }

    public void setHdLocalPath(String downloadPath) {
        V(downloadPath);
    }

    public String getEventDescription() {
        return aI();
    }

    public void setEventDescription(String eventDescription) {
        ac(eventDescription);
    }

    public String getHdUrl() {
        return af();
    }

    public void setHdUrl(String recordingToken) {
        L(recordingToken);
    }

    public String getHighlightLocalPath() {
        return aw();
    }

    public void setHighlightLocalPath(String path) {
        X(path);
    }

    public String getHighlightUrl() {
        return ag();
    }

    public void setHighlightUrl(String highlightUrl) {
        M(highlightUrl);
    }

    public ar<HighlightModel> getHighlights() {
        return ac();
    }

    public void setHighlights(ar<HighlightModel> highlights) {
        d(highlights);
    }

    public String getUniqueId() {
        return T();
    }

    public void setUniqueId(String uid) {
        D(uid);
    }

    public String getKey() {
        return S();
    }

    public void setKey(String key) {
        C(key);
    }

    public String getEventLabel() {
        return U();
    }

    public void setEventLabel(String eventLabel) {
        E(eventLabel);
    }

    public String getMainBackEndId() {
        return az();
    }

    public void setMainBackEndId(String mainBackEndId) {
        Y(mainBackEndId);
    }

    public EventMeta getEventMeta() {
        return aA();
    }

    public void setEventMeta(EventMeta eventMeta) {
        b(eventMeta);
    }

    public String getName() {
        return V();
    }

    public void setName(String name) {
        F(name);
    }

    public String getPanoLocalPath() {
        return av();
    }

    public void setPanoLocalPath(String downloadPath) {
        W(downloadPath);
    }

    public String getEventSource() {
        return aJ();
    }

    public void setEventSource(String eventSource) {
        ad(eventSource);
    }

    public String getPanoUrl() {
        return ae();
    }

    public void setPanoUrl(String panoUrl) {
        K(panoUrl);
    }

    public String getPaymentOption() {
        return X();
    }

    public void setPaymentOption(String paymentOption) {
        H(paymentOption);
    }

    public String getPermission() {
        return Y();
    }

    public void setPermission(String permission) {
        I(permission);
    }

    public String getSecondTeam() {
        return ak();
    }

    public void setSecondTeam(String secondTeam) {
        Q(secondTeam);
    }

    /**
     * Null until set, like scoreHome. Unboxing a null throws NullPointerException.
     */
    public Integer getScoreAway() {
        return aF();
    }

    public void setScoreAway(Integer scoreAway) {
        d(scoreAway);
    }

    public String getSportType() {
        return Z();
    }

    public void setSportType(String sport) {
        J(sport);
    }

    public Date getStartDate() {
        return al();
    }

    public void setStartDate(Date startDate) {
        c(startDate);
    }

    /**
     * Null on a fresh instance until setTags is called.
     */
    public ar<StreamModel> getTags() {
        return ab();
    }

    public void setTags(ar<StreamModel> tags) {
        c(tags);
    }

    public String getEventNotes() {
        return aD();
    }

    public void setEventNotes(String eventNotes) {
        aa(eventNotes);
    }

    public boolean isAutoProduction() {
        return an();
    }

    public void setAutoProduction(boolean autoProduction) {
        h(autoProduction);
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isExclusive() {
        return ad();
    }

    public boolean isFavorite() {
        return aa();
    }

    public void setFavorite(boolean favorite) {
        f(favorite);
    }

    public boolean isLive() {
        return aG();
    }

    public void setLive(boolean live) {
        j(live);
    }

    public boolean shouldShowLogo() {
        return aB();
    }

    public void setShowLogo(boolean showLogo) {
        i(showLogo);
    }

    public void setExclusive(boolean exclusive) {
        g(exclusive);
    }

    /**
     * tags is printed with no separator before key. connectedSystemData repeats uniqueId and name,
     * and downloadId appears twice. Scores, notes, category, description, source, eventCode and
     * subtitle are left out.
     */
    @Override
    public String toString() {
        return "Event" + "{" + "tags=" + ab() + "key = \'" + S() + '\'' +
                ", uniqueId=\'" + T() + '\'' +
                ", eventType=" + W() +
                ", paymentOption=" + X() +
                ", sportType=" + Z() +
                ", permission=" + Y() +
                ", eventLabel=" + U() +
                ", isFavorite=" + aa() +
                ", name=\'" + V() + '\'' +
                ", isExclusive=" + ad() +
                ", panoUrl=\'" + ae() + '\'' +
                ", hdUrl=\'" + af() + '\'' +
                ", highlightUrl=\'" + ag() + '\'' +
                ", firstTeam=" + aj() +
                ", secondTeam=" + ak() +
                ", startDate=" + al() +
                ", endDate=" + am() +
                ", isAutoProduction=" + an() +
                ", connectedSystemData{id = " + T() + ",name = \'" + V() + "\'}" +
                ", clubId=\'" + aq() + '\'' +
                ", downloadId=" + as() +
                ", hdLocalPath=\'" + au() + '\'' +
                ", panoLocalPath=\'" + av() + '\'' +
                ", highlightLocalPath=\'" + aw() + '\'' +
                ", downloadType=" + at() +
                ", downloadId=" + as() +
                ", eventLogoUrl=\'" + ar() + '\'' +
                ", isScoreboard=" + ay() + '\'' +
                ", mainBackEndId=" + az() +
                ", shouldShowLogo=" + aB() +
                ", eventsLabelStatus" + aC() + '}';
    }

    /**
     * Setter for key. The getter is S(), while S(String) sets sourceSystem.
     */
    public void C(String str) {
        key = str;
    }

    @Override
    public void D(String i) {
        uniqueId = i;
    }

    @Override
    public void E(String i) {
        eventLabel = i;
    }

    @Override
    public void F(String i) {
        name = i;
    }

    @Override
    public void G(String i) {
        eventType = i;
    }

    @Override
    public void H(String i) {
        paymentOption = i;
    }

    @Override
    public void I(String i) {
        permission = i;
    }

    @Override
    public void J(String i) {
        sportType = i;
    }

    @Override
    public void K(String i) {
        panoUrl = i;
    }

    @Override
    public void L(String i) {
        hdUrl = i;
    }

    @Override
    public void M(String i) {
        highlightUrl = i;
    }

    @Override
    public void N(String i) {
        eventCode = i;
    }

    @Override
    public void O(String i) {
        eventSubtitle = i;
    }

    @Override
    public void P(String i) {
        firstTeam = i;
    }

    @Override
    public void Q(String i) {
        secondTeam = i;
    }

    @Override
    public void R(String i) {
        venue = i;
    }

    /**
     * Returns key. The same letter with a String argument sets sourceSystem.
     */
    @Override
    public String S() {
        return key;
    }

    @Override
    public void S(String i) {
        sourceSystem = i;
    }

    /**
     * Returns uniqueId, while T(String) sets clubId.
     */
    @Override
    public String T() {
        return uniqueId;
    }

    @Override
    public void T(String i) {
        clubId = i;
    }

    /**
     * Returns eventLabel, while U(String) sets eventLogoUrl.
     */
    @Override
    public String U() {
        return eventLabel;
    }

    @Override
    public void U(String i) {
        eventLogoUrl = i;
    }

    /**
     * Returns name, while V(String) sets hdLocalPath.
     */
    @Override
    public String V() {
        return name;
    }

    @Override
    public void V(String i) {
        hdLocalPath = i;
    }

    /**
     * Returns eventType, while W(String) sets panoLocalPath.
     */
    @Override
    public String W() {
        return eventType;
    }

    @Override
    public void W(String i) {
        panoLocalPath = i;
    }

    /**
     * Returns paymentOption, while X(String) sets highlightLocalPath.
     */
    @Override
    public String X() {
        return paymentOption;
    }

    @Override
    public void X(String i) {
        highlightLocalPath = i;
    }

    /**
     * Returns permission, while Y(String) sets mainBackEndId.
     */
    @Override
    public String Y() {
        return permission;
    }

    @Override
    public void Y(String i) {
        mainBackEndId = i;
    }

    /**
     * Returns sportType, while Z(String) sets eventsLabelStatus.
     */
    @Override
    public String Z() {
        return sportType;
    }

    @Override
    public void Z(String i) {
        eventsLabelStatus = i;
    }

    @Override
    public void a(Boolean value) {
        isScoreboard = value;
    }

    @Override
    public EventMeta aA() {
        return eventMeta;
    }

    @Override
    public boolean aB() {
        return shouldShowLogo;
    }

    @Override
    public String aC() {
        return eventsLabelStatus;
    }

    @Override
    public String aD() {
        return eventNotes;
    }

    @Override
    public Integer aE() {
        return scoreHome;
    }

    @Override
    public Integer aF() {
        return scoreAway;
    }

    @Override
    public boolean aG() {
        return isLive;
    }

    @Override
    public String aH() {
        return eventCategory;
    }

    @Override
    public String aI() {
        return eventDescription;
    }

    @Override
    public String aJ() {
        return eventSource;
    }

    /**
     * Sets eventNotes, while aa() returns isFavorite.
     */
    @Override
    public void aa(String i) {
        eventNotes = i;
    }

    @Override
    public boolean aa() {
        return isFavorite;
    }

    /**
     * Returns tags as a raw ar, while ab(String) sets eventCategory.
     */
    @Override
    public ar ab() {
        return tags;
    }

    @Override
    public void ab(String categ) {
        eventCategory = categ;
    }

    /**
     * Returns highlights as a raw ar, while ac(String) sets eventDescription.
     */
    @Override
    public ar ac() {
        return highlights;
    }

    @Override
    public void ac(String desc) {
        eventDescription = desc;
    }

    @Override
    public void ad(String source) {
        eventSource = source;
    }

    /**
     * Returns isExclusive, while ad(String) sets eventSource.
     */
    @Override
    public boolean ad() {
        return isExclusive;
    }

    @Override
    public String ae() {
        return panoUrl;
    }

    @Override
    public String af() {
        return hdUrl;
    }

    @Override
    public String ag() {
        return highlightUrl;
    }

    @Override
    public String ah() {
        return eventCode;
    }

    @Override
    public String ai() {
        return eventSubtitle;
    }

    @Override
    public String aj() {
        return firstTeam;
    }

    @Override
    public String ak() {
        return secondTeam;
    }

    @Override
    public Date al() {
        return startDate;
    }

    @Override
    public Date am() {
        return endDate;
    }

    @Override
    public boolean an() {
        return isAutoProduction;
    }

    @Override
    public String ao() {
        return venue;
    }

    @Override
    public String ap() {
        return sourceSystem;
    }

    @Override
    public String aq() {
        return clubId;
    }

    @Override
    public String ar() {
        return eventLogoUrl;
    }

    @Override
    public long as() {
        return downloadId;
    }

    @Override
    public int at() {
        return downloadType;
    }

    @Override
    public String au() {
        return hdLocalPath;
    }

    @Override
    public String av() {
        return panoLocalPath;
    }

    @Override
    public String aw() {
        return highlightLocalPath;
    }

    @Override
    public long ax() {
        return downloadSize;
    }

    @Override
    public Boolean ay() {
        return isScoreboard;
    }

    @Override
    public String az() {
        return mainBackEndId;
    }

    @Override
    public void b(int i) {
        downloadType = i;
    }

    @Override
    public void b(EventMeta c) {
        eventMeta = c;
    }

    /**
     * c is overloaded by parameter type: long sets downloadId, ar sets tags, Integer sets
     * scoreHome and Date sets startDate. An int argument such as c(5) picks c(long), because
     * widening beats boxing, so it changes downloadId rather than scoreHome. A bare null does not
     * compile, since three overloads accept it.
     */
    @Override
    public void c(long i) {
        downloadId = i;
    }

    public void c(ar c) {
        tags = c;
    }

    @Override
    public void c(Integer i) {
        scoreHome = i;
    }

    @Override
    public void c(Date i) {
        startDate = i;
    }

    /**
     * d splits the same way: long sets downloadSize, ar sets highlights, Integer sets scoreAway
     * and Date sets endDate. d(3) with an int updates downloadSize.
     */
    @Override
    public void d(long i) {
        downloadSize = i;
    }

    public void d(ar a) {
        highlights = a;
    }

    @Override
    public void d(Integer i) {
        scoreAway = i;
    }

    @Override
    public void d(Date i) {
        endDate = i;
    }

    @Override
    public void f(boolean i) {
        isFavorite = i;
    }

    @Override
    public void g(boolean i) {
        isExclusive = i;
    }

    @Override
    public void h(boolean i) {
        isAutoProduction = i;
    }

    @Override
    public void i(boolean i) {
        shouldShowLogo = i;
    }

    @Override
    public void j(boolean i) {
        isLive = i;
    }
}
