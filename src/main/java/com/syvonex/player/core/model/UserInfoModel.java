/*
 * Holds the signed-in user's profile as one Realm object. Scalar fields each have direct
 * accessors, though facebookUserId and includedId have setters only. The three realm lists have
 * getters only, and the three transient lists have getters and setters. getClubs reads the stored
 * list while getFavoriteIds reads the transient one, so on a stored object the first can hold data
 * and the second is null.
 */
package com.syvonex.player.core.model;

import com.syvonex.player.core.cache.realm.CachedString;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * The signed-in user's stored profile. Field names are those of the "UserInfoModel" realm schema.
 * The realm lists hold the stored clubs, admin clubs and favourite event ids; the transient server
 * lists hold what the server sent and are not stored, so they are null on a stored object.
 */
public class UserInfoModel extends RealmObject {

    private String id;
    private String type;
    private String fullName;
    private String photoUrl;
    private String facebookUserId;
    private String role;
    private String provider;
    private String countryCode;
    /**
     * Both flags are primitive, so a new object starts with them false.
     */
    private boolean otherClubEventsAllowed;
    private boolean hasDemoEvents;
    private String includedId;
    /**
     * No setter exists for these lists; on an object built with new they stay null.
     */
    private RealmList<SportInfo> clubsRealm;
    private RealmList<SportInfo> adminClubsRealm;
    private RealmList<CachedString> favoriteEventsRealm;

    /**
     * Realm ignores transient fields, so adding or removing these needs no schema migration.
     */
    private transient List<SportInfo> serverClubs;
    private transient List<SportInfo> serverAdminClubs;
    private transient List<CachedString> serverFavoriteEvents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setFacebookId(String facebookId) {
        facebookUserId = facebookId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isOtherClubEventsAllowed() {
        return otherClubEventsAllowed;
    }

    public void setOtherClubEventsAllowed(boolean otherClubEventsAllowed) {
        this.otherClubEventsAllowed = otherClubEventsAllowed;
    }

    public boolean getHasDemoEvents() {
        return hasDemoEvents;
    }

    public void setHasDemoEvents(boolean hasDemoEvents) {
        this.hasDemoEvents = hasDemoEvents;
    }

    public void setIncludedId(String includedId) {
        this.includedId = includedId;
    }

    public RealmList<SportInfo> getRealmClubs() {
        return clubsRealm;
    }

    /**
     * Returns the same stored list as getRealmClubs, not serverClubs.
     */
    public RealmList<SportInfo> getClubs() {
        return clubsRealm;
    }

    public RealmList<SportInfo> getRealmAdminClubs() {
        return adminClubsRealm;
    }

    public RealmList<CachedString> getRealmFavoriteEvents() {
        return favoriteEventsRealm;
    }

    public List<SportInfo> getServerClubs() {
        return serverClubs;
    }

    /**
     * Keeps the reference it is given; no copy is made.
     */
    public void setServerClubs(List<SportInfo> serverClubs) {
        this.serverClubs = serverClubs;
    }

    public List<SportInfo> getServerAdminClubs() {
        return serverAdminClubs;
    }

    public void setServerAdminClubs(List<SportInfo> serverAdminClubs) {
        this.serverAdminClubs = serverAdminClubs;
    }

    public List<CachedString> getServerFavoriteEvents() {
        return serverFavoriteEvents;
    }

    public void setServerFavoriteEvents(List<CachedString> serverFavoriteEvents) {
        this.serverFavoriteEvents = serverFavoriteEvents;
    }

    /**
     * Returns the transient server list, not favoriteEventsRealm, so it is null on an object read
     * back from Realm.
     */
    public List<CachedString> getFavoriteIds() {
        return serverFavoriteEvents;
    }
}
