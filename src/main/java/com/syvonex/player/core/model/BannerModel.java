/*
 * Realm-stored banner with a title, subtitle, thumbnail URL and icon URL. Each public getter and
 * setter forwards to a short-named pair that reads or writes one field: e for title, f for
 * subtitle, g for thumbnailUrl and h for iconUrl.
 */
package com.syvonex.player.core.model;

import io.realm.RealmObject;

public class BannerModel extends RealmObject {

    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private String iconUrl;

    /**
     * Public no-argument constructor, which Realm needs to create instances.
     */
    public BannerModel() {
    }

    public String getThumbnailUrl() {
        return g();
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        g(thumbnailUrl);
    }

    public String getIconUrl() {
        return h();
    }

    public void setIconUrl(String iconUrl) {
        h(iconUrl);
    }

    public String getTitle() {
        return e();
    }

    public void setTitle(String title) {
        e(title);
    }

    public String getSubtitle() {
        return f();
    }

    public void setSubtitle(String subtitle) {
        f(subtitle);
    }

    /**
     * The short methods touch the fields directly, and the long-named accessors above are thin
     * wrappers over them.
     */
    public String e() {
        return title;
    }

    public void e(String s) {
        title = s;
    }

    public String f() {
        return subtitle;
    }

    public void f(String str) {
        subtitle = str;
    }

    public String g() {
        return thumbnailUrl;
    }

    public void g(String url) {
        thumbnailUrl = url;
    }

    public String h() {
        return iconUrl;
    }

    public void h(String iU) {
        iconUrl = iU;
    }
}
