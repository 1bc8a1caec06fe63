/*
 * Realm-stored record of a sports event: identity keys, labels, stream URLs, teams, dates,
 * download state, scores and notes. Static helpers build string keys by concatenating parts with
 * no separator. Fields are read and written through short-named methods, and the long-named
 * getters and setters forward to them. The copy constructor duplicates another instance through
 * the same short setters. Short names are overloaded by parameter list, so a getter and a setter
 * with the same letter often touch different fields.
 */
package com.syvonex.player.core.model;

import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.util.DownloadPathHelper;
import com.syvonex.player.sdk.StreamType;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

public class EventModel extends RealmObject {

    /**
     * Joins downloadId, the play-mode name for type, the label value and uniqueId as text.
     * Example: downloadId 42, play-mode name M, label value L and uniqueId u7 give "42MLu7". The
     * long turns into text because the next operand is a String.
     */
    public static String buildEventKey(long downloadId, int type, EventLabel status, String uniqueId) {
        return downloadId + DownloadPathHelper.INSTANCE.getPlayModeNameFromType(type) + status.getValue() + uniqueId;
    }

    /**
     * Only the label value followed by uniqueId. Download id and stream type are left out, so
     * events sharing a label and uniqueId get the same key.
     */
    public static String buildLabelKey(EventLabel status, String uniqueId) {
        return status.getValue() + uniqueId;
    }

    /**
     * Prefixes the stream type's toString to the label value and uniqueId. For example, type text
     * T, label value L and uniqueId u7 give "TLu7".
     */
    public static String buildUniqueKey(EventLabel status, String uniqueId, StreamType type) {
        return type.toString() + status.getValue() + uniqueId;
    }

    private String key;
    //уникальный ключ
    private String uniqueId;
    //метка события
    private String label;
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
    private RealmList<TagModel> tags;
    //хайлайты события
    private RealmList<HighlightModel> highlights;
    //показатель, является ли событие эксклюзивным
    private boolean isExclusive;
    //URL событий
    private String panoUrl;
    /**
     * hdUrl is read by af and written by L, and highlightUrl is read by ag and written by M.
     */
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
    /**
     * isAutoProduction is read by an and written by h(boolean).
     */
    private boolean isAutoProduction;
    /**
     * venue is read by ao and written by R. sourceSystem is read by ap and written by S(String),
     * even though S() returns key.
     */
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
    /**
     * panoLocalPath uses av and W(String), and highlightLocalPath uses aw and X(String). Meanwhile
     * W() and X() read eventType and paymentOption.
     */
    private String panoLocalPath;
    private String highlightLocalPath;
    //Размер загружаемого контента
    private long downloadSize;
    /**
     * Boxed, so it can be null. It is written only by a(Boolean), read by ay and shown in
     * toString.
     */
    private Boolean isScoreboard;
    /**
     * Read by az and written by Y(String). Y() reads permission instead.
     */
    private String mainBackEndId;
    //мета контейнер
    private EventMeta eventMeta;
    /**
     * shouldShowLogo pairs aB() with i(boolean), and eventsLabelStatus pairs aC() with Z(String).
     */
    private boolean shouldShowLogo;
    private String eventsLabelStatus;
    //заметка пользователя к событию
    private String eventNotes;
    //текущий счет
    private Integer scoreHome;
    /**
     * Both scores are Integer and can be null. scoreHome uses aE and c(Integer), and scoreAway
     * uses aF and d(Integer).
     */
    private Integer scoreAway;
    //является ли событие трансляцией
    private boolean isLive;
    //категория события
    private String eventCategory;
    //описание события
    private String eventDescription;
    /**
     * Read by aJ and written by ad(String). ad() returns isExclusive.
     */
    private String eventSource;

    /**
     * Has no setter, and only the copy constructor changes it. A new EventModel starts false, and
     * a copy takes the source's value.
     */
    private boolean isDraft = false;

    public EventModel() {
    }

    /**
     * Copies values from other through the short setters, with tags passed as the list object that
     * other returns. eventCode, eventSubtitle, highlights, both scores, isLive, isScoreboard and
     * shouldShowLogo are not copied, so they keep their defaults.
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
        // getTags yields a RealmList, which selects c(RealmList) and sets tags.
        c(other.getTags());
        g(other.isExclusive());
        K(other.getPanoUrl());
        L(other.getHdUrl());
        M(other.getHighlightUrl());
        P(other.getFirstTeam());
        Q(other.getSecondTeam());
        // A Date argument selects c(Date), so this sets startDate. The later call with
        // getDownloadId picks c(long) instead.
        c(other.getStartDate());
        d(other.getEndDate());
        h(other.isAutoProduction());
        R(other.getVenue());
        S(other.getSourceSystem());
        T(other.getClubId());
        U(other.getEventLogoUrl());
        c(other.getDownloadId());
        // at() returns the int downloadType, and b(int) stores it back. A null argument would
        // select b(EventMeta), since int cannot take null.
        b(other.at());
        V(other.getHdLocalPath());
        W(other.getPanoLocalPath());
        X(other.getHighlightLocalPath());
        // getDownloadSize returns a long, so d(long) sets downloadSize rather than scoreAway.
        d(other.getDownloadSize());
        Y(other.getMainBackEndId());
        b(other.getEventMeta());
        // Assigned directly, since no setter exists for isDraft.
        isDraft = other.isDraft();
        Z(other.getEventsLabelStatus());
        ab(other.getEventCategory());
        ac(other.getEventDescription());
        ad(other.getEventSource());
        // aa(String) writes eventNotes, while aa() with no argument reads isFavorite.
        aa(other.getEventNotes());
    }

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

    /**
     * Uses W() and G(String). W(String) would change panoLocalPath instead.
     */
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

    /**
     * Written through N and read through ah. No other method in the class touches eventCode.
     */
    public void setEventCode(String eventNumber) {
        N(eventNumber);
    }

    public String getEventSubtitle() {
        return ai();
    }

    public void setEventSubtitle(String eventSubtitle) {
        O(eventSubtitle);
    }

    public Integer getScoreHome() {
        return aE();
    }

    /**
     * The Integer parameter makes this call pick c(Integer). Passing an int literal straight to c
     * would pick c(long) and change downloadId.
     */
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

    /**
     * Unchecked conversion from the raw RealmList that ac() returns to RealmList<HighlightModel>.
     */
    public RealmList<HighlightModel> getHighlights() {
        return ac();
    }

    /**
     * The RealmList argument resolves to d(RealmList), the overload that sets highlights.
     */
    public void setHighlights(RealmList<HighlightModel> highlights) {
        d(highlights);
    }

    public String getUniqueId() {
        return T();
    }

    public void setUniqueId(String uid) {
        D(uid);
    }

    /**
     * S() reads key, while S(String) writes sourceSystem, so setKey goes through C instead.
     */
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
        // W(String) writes panoLocalPath, while getEventType reads the same letter's no-argument
        // form.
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

    public Integer getScoreAway() {
        return aF();
    }

    /**
     * An Integer argument selects d(Integer) and sets scoreAway. With an int literal, d would
     * resolve to d(long) and set downloadSize.
     */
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

    public RealmList<TagModel> getTags() {
        return ab();
    }

    public void setTags(RealmList<TagModel> tags) {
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

    /**
     * aa() reads isFavorite, and setFavorite writes it through f(boolean).
     */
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
     * Builds a log string from the short getters. connectedSystemData repeats uniqueId and name,
     * and fields such as notes, scores, dates of download and highlights are left out.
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

    public void C(String str) {
        key = str;
    }

    public void D(String i) {
        uniqueId = i;
    }

    public void E(String i) {
        label = i;
    }

    public void F(String i) {
        name = i;
    }

    public void G(String i) {
        eventType = i;
    }

    public void H(String i) {
        paymentOption = i;
    }

    public void I(String i) {
        permission = i;
    }

    public void J(String i) {
        sportType = i;
    }

    public void K(String i) {
        panoUrl = i;
    }

    public void L(String i) {
        hdUrl = i;
    }

    public void M(String i) {
        highlightUrl = i;
    }

    public void N(String i) {
        eventCode = i;
    }

    public void O(String i) {
        eventSubtitle = i;
    }

    public void P(String i) {
        firstTeam = i;
    }

    public void Q(String i) {
        secondTeam = i;
    }

    public void R(String i) {
        venue = i;
    }

    public String S() {
        return key;
    }

    /**
     * The String overload writes sourceSystem, unlike S() above, which returns key.
     */
    public void S(String i) {
        sourceSystem = i;
    }

    public String T() {
        return uniqueId;
    }

    public void T(String i) {
        clubId = i;
    }

    public String U() {
        return label;
    }

    public void U(String i) {
        eventLogoUrl = i;
    }

    public String V() {
        return name;
    }

    public void V(String i) {
        hdLocalPath = i;
    }

    public String W() {
        return eventType;
    }

    public void W(String i) {
        panoLocalPath = i;
    }

    public String X() {
        return paymentOption;
    }

    public void X(String i) {
        highlightLocalPath = i;
    }

    public String Y() {
        return permission;
    }

    public void Y(String i) {
        mainBackEndId = i;
    }

    public String Z() {
        return sportType;
    }

    public void Z(String i) {
        eventsLabelStatus = i;
    }

    /**
     * The only writer of isScoreboard. No long-named setter wraps it.
     */
    public void a(Boolean value) {
        isScoreboard = value;
    }

    public EventMeta aA() {
        return eventMeta;
    }

    public boolean aB() {
        return shouldShowLogo;
    }

    public String aC() {
        return eventsLabelStatus;
    }

    public String aD() {
        return eventNotes;
    }

    public Integer aE() {
        return scoreHome;
    }

    public Integer aF() {
        return scoreAway;
    }

    public boolean aG() {
        return isLive;
    }

    public String aH() {
        return eventCategory;
    }

    public String aI() {
        return eventDescription;
    }

    public String aJ() {
        return eventSource;
    }

    public void aa(String i) {
        eventNotes = i;
    }

    /**
     * No-argument aa reads isFavorite, while aa(String) above writes eventNotes.
     */
    public boolean aa() {
        return isFavorite;
    }

    /**
     * Returns tags as a raw RealmList, while ab(String) sets eventCategory.
     */
    public RealmList ab() {
        return tags;
    }

    public void ab(String categ) {
        eventCategory = categ;
    }

    /**
     * Returns highlights as a raw RealmList, while ac(String) sets eventDescription.
     */
    public RealmList ac() {
        return highlights;
    }

    public void ac(String desc) {
        eventDescription = desc;
    }

    public void ad(String source) {
        eventSource = source;
    }

    public boolean ad() {
        return isExclusive;
    }

    public String ae() {
        return panoUrl;
    }

    public String af() {
        return hdUrl;
    }

    public String ag() {
        return highlightUrl;
    }

    public String ah() {
        return eventCode;
    }

    public String ai() {
        return eventSubtitle;
    }

    public String aj() {
        return firstTeam;
    }

    public String ak() {
        return secondTeam;
    }

    public Date al() {
        return startDate;
    }

    public Date am() {
        return endDate;
    }

    public boolean an() {
        return isAutoProduction;
    }

    public String ao() {
        return venue;
    }

    public String ap() {
        return sourceSystem;
    }

    public String aq() {
        return clubId;
    }

    public String ar() {
        return eventLogoUrl;
    }

    public long as() {
        return downloadId;
    }

    public int at() {
        return downloadType;
    }

    public String au() {
        return hdLocalPath;
    }

    public String av() {
        return panoLocalPath;
    }

    public String aw() {
        return highlightLocalPath;
    }

    public long ax() {
        return downloadSize;
    }

    public Boolean ay() {
        return isScoreboard;
    }

    public String az() {
        return mainBackEndId;
    }

    /**
     * b(int) sets downloadType, and b(EventMeta) sets eventMeta. b(null) compiles and reaches
     * b(EventMeta), because it is the only overload that accepts null.
     */
    public void b(int i) {
        downloadType = i;
    }

    public void b(EventMeta c) {
        eventMeta = c;
    }

    /**
     * c is overloaded by parameter type: long sets downloadId, RealmList sets tags, Integer sets
     * scoreHome and Date sets startDate. An int argument such as c(5) picks c(long), because
     * widening beats boxing, so it changes downloadId rather than scoreHome. A bare null does not
     * compile, since three overloads accept it.
     */
    public void c(long i) {
        downloadId = i;
    }

    public void c(RealmList c) {
        tags = c;
    }

    public void c(Integer i) {
        scoreHome = i;
    }

    public void c(Date i) {
        startDate = i;
    }

    /**
     * d splits the same way: long sets downloadSize, RealmList sets highlights, Integer sets scoreAway
     * and Date sets endDate. d(3) with an int updates downloadSize.
     */
    public void d(long i) {
        downloadSize = i;
    }

    public void d(RealmList a) {
        highlights = a;
    }

    public void d(Integer i) {
        scoreAway = i;
    }

    public void d(Date i) {
        endDate = i;
    }

    /**
     * f through j with a boolean parameter set isFavorite, isExclusive, isAutoProduction,
     * shouldShowLogo and isLive, in that order.
     */
    public void f(boolean i) {
        isFavorite = i;
    }

    public void g(boolean i) {
        isExclusive = i;
    }

    public void h(boolean i) {
        isAutoProduction = i;
    }

    public void i(boolean i) {
        shouldShowLogo = i;
    }

    public void j(boolean i) {
        isLive = i;
    }
}
