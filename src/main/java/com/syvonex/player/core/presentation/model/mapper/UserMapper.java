package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;

/**
 * Converts a server user into a row of a club's member list.
 */
public class UserMapper {

    /**
     * The status is the user's status in the club with clubId. A user not listed in that club
     * gives null.
     */
    public static UserToManage fromServerApi(UserEntity userEntity, String clubId) {
        UserEntity.AttributesEntity attributes = userEntity.getAttributes();
        if (attributes.getClubs() == null) {
            return null;
        }
        for (UserEntity.AttributesEntity.ClubsEntity clubsEntity : attributes.getClubs()) {
            if (clubId.equals(clubsEntity.getId())) {
                return new UserToManage(attributes.getFullName(), attributes.getPicture(), userEntity.getId(), clubsEntity.getStatus());
            }
        }
        return null;
    }
}
