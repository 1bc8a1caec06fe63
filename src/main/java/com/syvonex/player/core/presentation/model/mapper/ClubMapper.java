/*
 * Converts club data between three forms: server entities (club pages and a user's club
 * attributes), the SportInfo records kept in the cache, and the presentation Club. Server pages
 * become Club lists paired with pagination links. User attributes become SportInfo lists. Cached
 * SportInfo records and Club objects are converted back and forth by fromModel and fromData. The
 * methods are static and keep no state.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.model.SportInfo;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubLocation;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.PaginationLinks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClubMapper {

    /**
     * Builds one SportInfo per club entry in the user's attributes, keeping server order.
     */
    public static List<SportInfo> fromServerApi(UserEntity.AttributesEntity userAttributes) {
        List<SportInfo> sportInfoList = new ArrayList<>();

        for (UserEntity.AttributesEntity.ClubsEntity clubsEntity : userAttributes.getClubs()) {
            sportInfoList.add(fromServerApi(clubsEntity));
        }

        return sportInfoList;
    }

    public static SportInfo fromServerApi(UserEntity.AttributesEntity.ClubsEntity clubsEntity) {
        // The server status string is passed through unchanged and may be null. The admin variant
        // below replaces null with "".
        return new SportInfo(clubsEntity.getName(), clubsEntity.getId(), clubsEntity.getStatus());
    }

    /**
     * The status comes from the caller, not from the entity, so every club in one call gets the
     * same status. The location is always a non-null ClubLocation, and it is empty when the entity
     * has no location.
     */
    public static Club fromServerApi(ClubEntity item, ClubStatus status) {
        Club result = new Club();
        result.setClubID(item.getId());
        ClubEntity.AttributesEntity attr = item.getAttributes();
        result.setDescription(attr.getDescription());
        result.setName(item.getAttributes().getName());
        result.setStatus(status);
        result.setLogoUrl(attr.getLogo());
        result.setLocation(fromServerApi(attr.getLocationEntity()));
        return result;
    }

    /**
     * A null entity or null data gives an empty list. Missing pagination gives
     * PaginationLinks(null, null), so callers never receive null links.
     */
    public static MappedResponse<List<Club>> convertFromEntity(GetClubsEntity entity, ClubStatus status) {
        List<Club> list = new LinkedList<>();
        PaginationLinks links = null;
        if(entity != null) {
            List<ClubEntity> data = entity.getData();
            if(data != null) {
                for (ClubEntity clubEntity : entity.getData()) {
                    list.add(fromServerApi(clubEntity, status));
                }
            }
            if(entity.getLinks() != null && entity.getLinks().getPagination() != null) {
                links = new PaginationLinks(entity.getLinks().getPagination().getNext(), entity.getLinks().getPagination().getPrev());
            }
        }
        return new MappedResponse<>(list, links == null ? new PaginationLinks(null, null) : links);
    }

    /**
     * Merges several pages into one list and takes pagination only from the last page. For
     * example, with three pages the clubs of all three come out in order, with next/prev taken
     * from the third. A null or empty list leaves last null, which gives empty links.
     */
    public static MappedResponse<List<Club>> convertFromEntity(List<GetClubsEntity> entity, ClubStatus status) {
        List<Club> list = new LinkedList<>();
        GetClubsEntity last = null;
        PaginationLinks links = null;
        if(entity != null) {
            for (Iterator iterator = entity.iterator(); iterator.hasNext(); ) {
                last = (GetClubsEntity) iterator.next();
                for (ClubEntity clubEntity : last.getData()) {
                    list.add(fromServerApi(clubEntity, status));
                }

            }
            if(last != null && last.getLinks() != null && last.getLinks().getPagination() != null) {
                links = new PaginationLinks(last.getLinks().getPagination().getNext(), last.getLinks().getPagination().getPrev());
            }
        }
            return new MappedResponse<>(list, links == null ? new PaginationLinks(null, null) : links);
    }

    /**
     * A null location gives an empty ClubLocation rather than null.
     */
    private static ClubLocation fromServerApi(ClubEntity.AttributesEntity.LocationEntity locationEntity) {
        ClubLocation result = new ClubLocation();
        if (locationEntity != null) {
            result.setId(locationEntity.getId());
            result.setName(locationEntity.getName());
            result.setLatitude(locationEntity.getLat());
            result.setLongitude(locationEntity.getLng());
            result.setPlaceId(locationEntity.getPlaceId());
        }
        return result;
    }

    public static List<SportInfo> fromServerApiAdmin(UserEntity.AttributesEntity userAttributes) {
        List<SportInfo> result = new ArrayList<>();
        UserEntity.AttributesEntity.AdminEntity adminEntity = userAttributes.getAdmin();
        if (adminEntity != null && adminEntity.getClubs() != null) {
            for (UserEntity.AttributesEntity.AdminEntity.ClubsEntity clubsEntity : adminEntity.getClubs()) {
                // A null admin club status is stored as "", unlike fromServerApi(ClubsEntity),
                // which keeps null.
                result.add(new SportInfo(clubsEntity.getName(), clubsEntity.getId(), clubsEntity.getStatus() == null ? "" : clubsEntity.getStatus()));
            }
        }
        return result;
    }

    /**
     * Reads the ClubStatus from getLogoUrl() and the logo from getSportType(). This mirrors
     * fromData, which writes the logo URL through setSportType.
     */
    public static Club fromModel(SportInfo sportInfo) {
        Club result = new Club(sportInfo.getName(), sportInfo.getKey(), null, ClubStatus.fromString(sportInfo.getLogoUrl()));
        result.setLogoUrl(sportInfo.getSportType());
        return result;
    }

    public static List<Club> fromClubModelToClub(List<SportInfo> sportInfos) {
        List<Club> result = new ArrayList<>();
        if(sportInfos != null) {
            for (SportInfo sportInfo : sportInfos) {
                result.add(fromModel(sportInfo));
            }
        }
        return result;
    }

    public static SportInfo fromData(Club newClub) {
        // The Club's status is converted with toString() and passed as the third constructor
        // argument. The unique name is derived from the club id.
        SportInfo result = new SportInfo(newClub.getName(), newClub.getClubID(), newClub.getStatus().toString());
        result.setUniqueName(SportInfo.identity(newClub.getClubID()));
        result.setSportType(newClub.getLogoUrl());
        return result;
    }
}
