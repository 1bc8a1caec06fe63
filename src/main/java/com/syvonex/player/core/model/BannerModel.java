package com.syvonex.player.core.model;

import io.realm.au;
import io.realm.w;

/**
 * Four strings, all null until set. Each letter names one field for both get and set: e title, f
 * subtitle, g thumbnailUrl, h iconUrl.
 */
public class BannerModel extends au implements w {

    private String title;
    private String subtitle;
    private String thumbnailUrl;
    private String iconUrl;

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

    @Override
    public String e() {
        return title;
    }

    @Override
    public void e(String s) {
        title = s;
    }

    @Override
    public String f() {
        return subtitle;
    }

    @Override
    public void f(String str) {
        subtitle = str;
    }

    @Override
    public String g() {
        return thumbnailUrl;
    }

    @Override
    public void g(String url) {
        thumbnailUrl = url;
    }

    @Override
    public String h() {
        return iconUrl;
    }

    @Override
    public void h(String iU) {
        iconUrl = iU;
    }
}
