/*
 * Converts favorite event ids between the server user attributes, the CachedString wrappers stored
 * in Realm, and plain strings. It keeps list order in both directions.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.cache.realm.CachedString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RealmStringMapper {

    /**
     * A null list gives an empty list. Each wrapper contributes its value, in the same order.
     */
    public static List<String> fromList(List<CachedString> favoriteEvents) {
        List<String> result = new LinkedList<>();
        if(favoriteEvents != null) {
            for (CachedString cachedString : favoriteEvents) {
                result.add(cachedString.getValue());
            }
        }
        return result;
    }

    /**
     * The attributes must be non-null. A missing favorite block or a missing events list gives an
     * empty list.
     */
    public static List<CachedString> fromServerApi(UserEntity.AttributesEntity attributes) {
        List<CachedString> favoriteEvents = new ArrayList<>();
        if(attributes.getFavorite() != null) {
            if(attributes.getFavorite().getEvents() != null) {
                for (String s : attributes.getFavorite().getEvents()) {
                    favoriteEvents.add(new CachedString(s));
                }
            }
        }
        return favoriteEvents;
    }
}
