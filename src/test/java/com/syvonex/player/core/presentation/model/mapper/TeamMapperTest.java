/*
 * Checks TeamMapper by parsing a teams page and mapping each team two ways, directly with
 * fromEntity and through the cached model with fromEntityToModel then fromModel; both must give
 * equal Team values. One team has a full logo set and the other has only a name.
 */
package com.syvonex.player.core.presentation.model.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.team.GetTeamsEntity;
import com.syvonex.player.core.api.model.events.team.TeamEntity;
import com.syvonex.player.core.presentation.model.team.ImgRes;
import com.syvonex.player.core.presentation.model.team.Logo;
import com.syvonex.player.core.presentation.model.team.Team;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Teams from the server and from the team cache give the same names and logos on cards. */
@RunWith(RobolectricTestRunner.class)
public class TeamMapperTest {

    @Test
    public void serverAndCachedTeamsAreTheSame() {
        GetTeamsEntity page = GsonHolder.INSTANCE.getGson().fromJson("""
            {"data": [{"type": "teams", "id": "t1", "attributes": {"name": "Reds", "tenant": "club1",
                        "images": {"logo": {"small": {"width": 32, "height": 32, "url": "https://cdn/s.png"},
                                            "medium": {"width": 64, "height": 64, "url": "https://cdn/m.png"},
                                            "big": {"width": 128, "url": "https://cdn/b.png"},
                                            "large": {"width": 512, "height": 512, "url": "https://cdn/l.png"}}}}},
                      {"type": "teams", "id": "t2", "attributes": {"name": "Blues"}}]}
            """, GetTeamsEntity.class);
        TeamEntity reds = page.getData().get(0);
        TeamEntity blues = page.getData().get(1);

        Team team = TeamMapper.INSTANCE.fromEntity(reds);
        // The big image has no height, so its ImgRes carries null there.
        assertEquals(new Team("t1", "Reds", new Logo(new ImgRes(32, 32, "https://cdn/s.png"),
                new ImgRes(64, 64, "https://cdn/m.png"), new ImgRes(128, null, "https://cdn/b.png"),
                new ImgRes(512, 512, "https://cdn/l.png")), "club1"), team);
        // A 100 by 100 request gets the big image at width 128, not medium at 64 or large at 512.
        assertEquals("https://cdn/b.png", team.getLogo(100, 100));
        assertEquals(team, TeamMapper.INSTANCE.fromModel(TeamMapper.INSTANCE.fromEntityToModel(reds)));

        Team plain = TeamMapper.INSTANCE.fromEntity(blues);
        // With no images and no tenant, both the logo and the tenant are null.
        assertEquals(new Team("t2", "Blues", null, null), plain);
        // With no logo there is no url for any size.
        assertNull(plain.getLogo(10, 10));
        // The cache round trip keeps those nulls.
        assertEquals(plain, TeamMapper.INSTANCE.fromModel(TeamMapper.INSTANCE.fromEntityToModel(blues)));
    }
}
