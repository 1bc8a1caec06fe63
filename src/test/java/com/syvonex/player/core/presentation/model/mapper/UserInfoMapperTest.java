/*
 * Checks how the users/me answer becomes the signed-in User. It is mapped by
 * UserInfoMapper.fromServerApi, saved and read back through a ClubRealmStore on the fixture Realm,
 * then turned into a User by fromModel. The tests also cover fallbacks for a thin profile, a
 * read-only local user mapped without the store, and UserMapper picking a member's status in one
 * club from a member list. assertClubs renders clubs as id, name and status, so a whole list
 * compares in one assertion.
 */
package com.syvonex.player.core.presentation.model.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syvonex.player.core.CoreFixture;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.api.model.users.UsersEntity;
import com.syvonex.player.core.database.repository.ClubRealmStore;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.Provider;
import com.syvonex.player.core.presentation.model.User;
import com.syvonex.player.core.presentation.model.UserRole;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The users/me answer and club member lists mapped to the signed-in user and member rows. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoMapperTest {

    /**
     * The app's shared Gson, so parsing matches what the API layer gets.
     */
    private final Gson gson = GsonHolder.INSTANCE.getGson();

    @Test
    public void meResponseIsStoredAndShownAsTheUser() {
        // Full name J and an empty picture, with a Facebook profile and two clubs, one joined and
        // one pending; the meta marks the user as new.
        UserInfoEntity me = gson.fromJson("""
            {"data": {"type": "users", "id": "u1",
              "attributes": {"fullName": "J", "picture": "", "country": "NL", "provider": "facebook", "role": "admin",
                "facebook": {"id": "fb1", "fullName": "Jo Fb", "picture": "https://fb/p.jpg"}, "hasDemoContent": true,
                "clubs": [{"id": "club1", "name": "FC", "status": "joined"}, {"id": "club2", "name": "United", "status": "pending"}],
                "admin": {"clubs": [{"id": "club1", "name": "FC", "status": "joined"}]},
                "favorite": {"events": ["ev1", "ev2"]}},
              "relationships": {"clubs": {"data": [{"type": "clubs", "id": "club1"}]}}},
             "included": [{"type": "clubs", "id": "club1"}], "meta": {"isNew": true}}
            """, UserInfoEntity.class);
        assertTrue(me.getMeta().isNew());

        Realm realm = CoreFixture.realm();
        ClubRealmStore store = new ClubRealmStore(realm);
        // The user passes through the Realm store before being read, so the stored model must keep
        // every field checked below.
        store.saveUserInfo(UserInfoMapper.fromServerApi(me));
        User user = UserInfoMapper.fromModel(store.getCurrentUserInfo());

        assertEquals("u1", user.getId());
        // one-letter names fall back to the Facebook profile
        assertEquals("Jo Fb", user.getFullName());
        // The empty picture likewise falls back to the Facebook picture.
        assertEquals("https://fb/p.jpg", user.getPhotoUrl());
        assertEquals(Provider.FACEBOOK, user.getProvider());
        assertEquals(UserRole.ADMIN, user.getUserRole());
        assertEquals("NL", user.getCountryCode());
        // No permissions object was sent, and the flag still reads true.
        assertTrue(user.isOtherClubEventsAllowed());
        assertTrue(user.hasDemoEvents());
        // Statuses arrive in lower case and map to the enum constants JOINED and PENDING.
        assertClubs(user.getClubs(), "club1 FC JOINED", "club2 United PENDING");
        assertClubs(user.getAdminClubs(), "club1 FC JOINED");
        assertEquals(Arrays.asList("ev1", "ev2"), user.getFavoriteEvents());

        // joining a club adds it to the stored user
        store.addClubToCurrentUser(null, new Club("club3", "City", null, ClubStatus.PENDING));
        assertClubs(UserInfoMapper.fromModel(store.getCurrentUserInfo()).getClubs(),
                "club1 FC JOINED", "club2 United PENDING", "club3 City PENDING");
        // The Realm is closed here because the remaining checks map without the store.
        realm.close();

        // a local user without role rights: no admin clubs, other clubs' events as the server says
        UserInfoEntity local = gson.fromJson("""
            {"data": {"type": "users", "id": "u2", "attributes": {"fullName": "Ann", "picture": "https://p/a.jpg",
              "role": "user", "permissions": {"allowOtherPublicEvents": false},
              "clubs": [], "admin": {"clubs": [{"id": "club1", "name": "FC"}]}}}}
            """, UserInfoEntity.class);
        // Mapped straight from the server entity to a User, with no store in between.
        User reader = UserInfoMapper.fromModel(UserInfoMapper.fromServerApi(local));
        assertEquals("Ann", reader.getFullName());
        // No provider was sent, so it defaults to LOCAL.
        assertEquals(Provider.LOCAL, reader.getProvider());
        // Role user maps to READONLY.
        assertEquals(UserRole.READONLY, reader.getUserRole());
        // allowOtherPublicEvents false is carried into the flag.
        assertFalse(reader.isOtherClubEventsAllowed());
        // Admin clubs were sent, yet with a non-admin role the list is null, not empty.
        assertNull(reader.getAdminClubs());
        // With no favorite events the list is empty, not null.
        assertEquals(Collections.emptyList(), reader.getFavoriteEvents());
    }

    @Test
    public void clubMembersShowTheirStatusInThatClub() {
        UsersEntity users = gson.fromJson("""
            {"data": [{"type": "users", "id": "u1", "attributes": {"fullName": "Jo", "picture": "https://p/j.jpg",
                        "clubs": [{"id": "club2", "status": "joined"}, {"id": "club1", "status": "pending"}]}},
                      {"type": "users", "id": "u2", "attributes": {"fullName": "Ann", "clubs": [{"id": "club2", "status": "joined"}]}}],
             "meta": {"approved": 1, "pending": 1}, "links": {"pagination": {"next": null}}}
            """, UsersEntity.class);
        // The status is the one the user has in the club asked for, pending in club1, even though
        // club2 comes first in the list.
        assertEquals("pending", UserMapper.fromServerApi(users.getData().get(0), "club1").getStatus());
        assertEquals("u1", UserMapper.fromServerApi(users.getData().get(0), "club1").userId);
        // A user outside that club maps to null, not to a user with no status.
        assertNull(UserMapper.fromServerApi(users.getData().get(1), "club1"));
    }

    /**
     * Builds a comma-joined line of id, name and status name for each club and compares it with
     * the expected entries joined the same way, so the order counts.
     */
    private static void assertClubs(List<Club> clubs, String... expected) {
        StringBuilder actual = new StringBuilder();
        for (Club club : clubs) {
            actual.append(actual.length() == 0 ? "" : ", ").append(club.getClubID()).append(' ')
                    .append(club.getName()).append(' ').append(club.getStatus().name());
        }
        assertEquals(String.join(", ", expected), actual.toString());
    }
}
