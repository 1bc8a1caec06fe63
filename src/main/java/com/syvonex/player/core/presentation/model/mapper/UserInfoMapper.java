/*
 * Turns the server's user response into a UserInfoModel, stores that model and its club and
 * favorite lists in Realm, and builds the presentation User from it. fromServerApi fills the
 * model's server-side lists. copyToRealm or updateUserInfo then copy it into Realm and append
 * those lists to the managed copy's Realm lists. fromModel picks either the Realm lists or the
 * server lists when it builds the User. The Realm methods copy objects into Realm, so Realm
 * requires them to run inside a write transaction.
 */
package com.syvonex.player.core.presentation.model.mapper;

import android.util.Log;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.cache.realm.CachedString;
import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.model.Provider;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;

public class UserInfoMapper {

    private final static String TAG = "UserInfoMapper";

    /**
     * Returns the managed copy. The clubs, admin clubs and favorites from the parsed model are
     * appended to that copy's Realm lists one by one.
     */
    public static UserInfoModel copyToRealm(Realm realm, UserInfoModel parsedUserInfo) {
        UserInfoModel cachedUserInfo = realm.copyToRealmOrUpdate(parsedUserInfo);

        if (parsedUserInfo.getServerClubs() != null) {
            for (SportInfo sportInfo : parsedUserInfo.getServerClubs()) {
                // A club without a unique name gets one derived from its name, set on the parsed
                // object before it is copied. ClubMapper.fromData derives it from the club id
                // instead.
                if (sportInfo.getUniqueName() == null) {
                    sportInfo.setUniqueName(SportInfo.identity(sportInfo.getName()));
                }
                cachedUserInfo.getRealmClubs().add(realm.copyToRealmOrUpdate(sportInfo));
            }
        }
        if (parsedUserInfo.getServerAdminClubs() != null) {
            for (SportInfo sportInfo : parsedUserInfo.getServerAdminClubs()) {
                if (sportInfo.getUniqueName() == null) {
                    sportInfo.setUniqueName(SportInfo.identity(sportInfo.getName()));
                }
                cachedUserInfo.getRealmAdminClubs().add(realm.copyToRealmOrUpdate(sportInfo));
            }
        }
        if (parsedUserInfo.getServerFavoriteEvents() != null) {
            for (CachedString event : parsedUserInfo.getServerFavoriteEvents()) {
                // Uses copyToRealm, not copyToRealmOrUpdate, so each favorite is inserted as a new
                // record on every call.
                cachedUserInfo.getRealmFavoriteEvents().add(realm.copyToRealm(event));
            }
        }
        // hasDemoEvents is set again on the managed copy after the lists are filled.
        // updateUserInfo has no such step.
        cachedUserInfo.setHasDemoEvents(parsedUserInfo.getHasDemoEvents());
        return cachedUserInfo;
    }

    public static UserInfoModel fromServerApi(UserInfoEntity entity) {
        UserInfoModel result = new UserInfoModel();

        // A response without data yields a model that has only the included id set, if any.
        final UserEntity userData = entity.getData();
        if (userData != null) {
            result.setType(userData.getType());
            result.setId(userData.getId());
            UserEntity.AttributesEntity userAttributes = userData.getAttributes();
            if (userAttributes != null) {

                // When permissions are absent, events from other clubs default to allowed.
                if (userAttributes.getPermissions() != null) {
                    result.setOtherClubEventsAllowed(userAttributes.getPermissions().isAllowOtherPublicEvents());
                } else {
                    result.setOtherClubEventsAllowed(true);
                }

                String provider = userAttributes.getProvider();
                if (provider != null) {
                    result.setProvider(provider);
                    // PLAYON and LOCAL take name and picture straight from the attributes.
                    // FACEBOOK falls back to the Facebook block for each value that isEmpty
                    // rejects. For example, a fullName of "A" is treated as empty, so the Facebook
                    // name is used.
                    switch (Provider.fromString(provider)) {
                        case PLAYON:
                        case LOCAL:
                            result.setFullName(userAttributes.getFullName());
                            result.setPhotoUrl(userAttributes.getPicture());
                            break;
                        case FACEBOOK:
                            result.setFullName(isEmpty(userAttributes.getFullName()) ? userAttributes.getFacebookEntity().getFullName() : userAttributes.getFullName());
                            result.setPhotoUrl(isEmpty(userAttributes.getPicture()) ? userAttributes.getFacebookEntity().getPicture() : userAttributes.getPicture());
                            // In the FACEBOOK case the Facebook id always comes from the Facebook
                            // block, whatever the name fields hold.
                            result.setFacebookId(userAttributes.getFacebookEntity().getId());
                            break;
                        default:
                            // An unrecognised provider is logged but otherwise handled like LOCAL.
                            // The raw provider string stays stored as received.
                            Log.e(TAG, " Unknown provider in UserEntity. provider = '" + provider + "' ;");
                            result.setFullName(userAttributes.getFullName());
                            result.setPhotoUrl(userAttributes.getPicture());
                            break;
                    }
                } else {
                    // With no provider from the server, the model records LOCAL and reads name and
                    // picture from the attributes.
                    provider = Provider.LOCAL.toString();
                    result.setProvider(provider);
                    result.setFullName(userAttributes.getFullName());
                    result.setPhotoUrl(userAttributes.getPicture());
                }
                //noinspection ConstantConditions
                result.setRole(userAttributes.getRole());
                // Club lists come from ClubMapper. Admin clubs with a null status get "", while
                // ordinary clubs keep the server value.
                result.setServerClubs(ClubMapper.fromServerApi(userAttributes));
                result.setServerAdminClubs(ClubMapper.fromServerApiAdmin(userAttributes));
                result.setCountryCode(userAttributes.getCountry());
                result.setServerFavoriteEvents(RealmStringMapper.fromServerApi(userAttributes));
                result.setHasDemoEvents(userAttributes.isHasDemoContent());
            }
        }

        // Only the id of the first included element is kept.
        if (entity.getIncluded() != null && !entity.getIncluded().isEmpty()) {
            result.setIncludedId(entity.getIncluded().get(0).getId());
        }

        return result;
    }

    /**
     * Same copy as copyToRealm, except that it skips the admin and favorite lists when the managed
     * list is null, and it does not copy hasDemoEvents.
     */
    public static UserInfoModel updateUserInfo(Realm realm, UserInfoModel parsedUserInfo) {
        UserInfoModel cachedUserInfo = realm.copyToRealmOrUpdate(parsedUserInfo);
        RealmList<SportInfo> cachedClubs = cachedUserInfo.getRealmClubs();
        if (parsedUserInfo.getServerClubs() != null) {
            for (SportInfo sportInfo : parsedUserInfo.getServerClubs()) {
                if (sportInfo.getUniqueName() == null) {
                    sportInfo.setUniqueName(SportInfo.identity(sportInfo.getName()));
                }
                cachedClubs.add(realm.copyToRealmOrUpdate(sportInfo));
            }
        }
        RealmList<SportInfo> cachedAdminClubs = cachedUserInfo.getRealmAdminClubs();
        if (cachedAdminClubs != null && parsedUserInfo.getServerAdminClubs() != null) {
            for (SportInfo sportInfo : parsedUserInfo.getServerAdminClubs()) {
                if (sportInfo.getUniqueName() == null) {
                    sportInfo.setUniqueName(SportInfo.identity(sportInfo.getName()));
                }
                cachedAdminClubs.add(realm.copyToRealmOrUpdate(sportInfo));
            }
        }
        RealmList<CachedString> cachedFavoriteEvents = cachedUserInfo.getRealmFavoriteEvents();
        if (cachedFavoriteEvents != null && parsedUserInfo.getServerFavoriteEvents() != null) {
            for (CachedString event : parsedUserInfo.getServerFavoriteEvents()) {
                cachedFavoriteEvents.add(realm.copyToRealm(event));
            }
        }
        return cachedUserInfo;
    }

    /**
     * If either Realm club list is non-null, every list, favorites included, comes from the Realm
     * fields. Otherwise every list comes from the server fields that fromServerApi set.
     */
    public static User fromModel(UserInfoModel model) {
        User result;
        if (model.getRealmClubs() != null || model.getRealmAdminClubs() != null) {
            result = fromRealmModel(model);
        } else {
            result = fromServerModel(model);
        }
        return result;
    }

    private static User fromRealmModel(UserInfoModel model) {
        User result = new User();
        result.setCountryCode(model.getCountryCode());
        result.setId(model.getId());

        result.setUserRole(UserRole.fromString(model.getRole()));

        result.setFullName(model.getFullName());
        result.setType(model.getType());

        result.setOtherClubEventsAllowed(model.isOtherClubEventsAllowed());
        result.setHasDemoEvents(model.getHasDemoEvents());

        // fromClubModelToClub turns null into an empty list, so clubs are always set.
        result.setClubs(ClubMapper.fromClubModelToClub(model.getRealmClubs()));
        // Admin clubs are filled only for the ADMIN role. For any other role they stay at User's
        // default.
        if (UserRole.ADMIN == result.getUserRole() && model.getRealmAdminClubs() != null) {
            result.setAdminClubs(ClubMapper.fromClubModelToClub(model.getRealmAdminClubs()));
        }
        List<String> favoriteEvents = RealmStringMapper.fromList(model.getRealmFavoriteEvents());
        result.setFavoriteEvents(favoriteEvents);

        result.setPhotoUrl(model.getPhotoUrl());
        result.setProvider(Provider.fromString(model.getProvider()));
        return result;
    }

    private static User fromServerModel(UserInfoModel model) {
        User result = new User();
        result.setCountryCode(model.getCountryCode());
        result.setId(model.getId());
        result.setOtherClubEventsAllowed(model.isOtherClubEventsAllowed());

        result.setUserRole(UserRole.fromString(model.getRole()));

        result.setFullName(model.getFullName());

        result.setType(model.getType());

        result.setHasDemoEvents(model.getHasDemoEvents());

        // Same mapping as fromRealmModel, but reading the server lists that fromServerApi filled.
        result.setClubs(ClubMapper.fromClubModelToClub(model.getServerClubs()));
        if (UserRole.ADMIN == result.getUserRole() && model.getServerAdminClubs() != null) {
            result.setAdminClubs(ClubMapper.fromClubModelToClub(model.getServerAdminClubs()));
        }
        List<String> favoriteEvents = RealmStringMapper.fromList(model.getServerFavoriteEvents());
        result.setFavoriteEvents(favoriteEvents);

        result.setPhotoUrl(model.getPhotoUrl());
        result.setProvider(Provider.fromString(model.getProvider()));
        return result;
    }

    // Values of one character or less count as empty
    private static boolean isEmpty(String field) {
        // A null value also counts as empty, so the Facebook fallback covers missing fields too.
        // For example, "" and "x" give true, while "ab" gives false.
        return field == null || field.length() <= 1;
    }
}
