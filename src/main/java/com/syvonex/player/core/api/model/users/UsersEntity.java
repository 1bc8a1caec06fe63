/*
 * Maps a users list response through Gson: the data list of users, meta counts and pagination
 * links. Every field is marked @Expose, so Gson handles all of them even when it is built to skip
 * fields without that annotation. The accessors are plain getters and setters.
 */
package com.syvonex.player.core.api.model.users;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.syvonex.player.core.api.model.PaginationEntity;
import com.syvonex.player.core.api.model.user.UserEntity;

import java.util.List;

public class UsersEntity {
    /**
     * When the response has no "data" key, this stays null rather than empty, so callers must
     * check before iterating.
     */
    @Expose
    @SerializedName("data")
    private List<UserEntity> data = null;
    @Expose
    @SerializedName("meta")
    private Meta meta;
    @Expose
    @SerializedName("links")
    private PaginationEntity links;


    public List<UserEntity> getData() {
        return data;
    }

    public void setData(List<UserEntity> data) {
        this.data = data;
    }

    public PaginationEntity getLinks() {
        return links;
    }

    public void setLinks(PaginationEntity links) {
        this.links = links;
    }


    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }
    /**
     * The counts are boxed Integers, so an absent key reads as null. Unboxing getApproved() into
     * an int, for example, then throws a NullPointerException.
     */
    public class Meta {
        @Expose
        @SerializedName("approved")
        private Integer approved;
        @Expose
        @SerializedName("onPage")
        private Integer onPage;
        @Expose
        @SerializedName("pending")
        private Integer pending;

        public Integer getApproved() {
            return approved;
        }

        public void setApproved(Integer approved) {
            this.approved = approved;
        }

        public Integer getOnPage() {
            return onPage;
        }

        public void setOnPage(Integer onPage) {
            this.onPage = onPage;
        }

        public Integer getPending() {
            return pending;
        }

        public void setPending(Integer pending) {
            this.pending = pending;
        }
    }
}
