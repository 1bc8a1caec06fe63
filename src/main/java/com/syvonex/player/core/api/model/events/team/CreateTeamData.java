package com.syvonex.player.core.api.model.events.team;

/**
 * Request body for a new team. Fields are set one by one; any left unset stays null.
 */
public class CreateTeamData {
    private String name;
    private String tenant;
    private String logo;

    public void setName(String name) {
        this.name = name;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
