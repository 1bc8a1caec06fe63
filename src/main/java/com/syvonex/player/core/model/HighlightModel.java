/*
 * Realm-stored highlight clip with a URL, a name, a nullable active flag and a highlightId primary
 * key. Public accessors forward to short methods whose letters do not pair with a single field.
 * For example, e() reads url while e(String) writes name, and f() reads name while f(String)
 * writes highlightId.
 */
package com.syvonex.player.core.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class HighlightModel extends RealmObject {

    private String url;
    private String name;
    /**
     * Primary key, so two stored highlights cannot share an id. It is written only through
     * f(String) and setHighlightId.
     */
    @PrimaryKey
    private String highlightId;
    /**
     * Boxed Boolean, so isActive returns null until a value is set.
     */
    private Boolean active;

    public HighlightModel() {
    }

    public String getUrl() {
        return e();
    }

    public void setUrl(String url) {
        d(url);
    }

    public String getName() {
        return f();
    }

    public void setName(String name) {
        e(name);
    }

    public String getHighlightId() {
        return g();
    }

    @SuppressWarnings("SameParameterValue")
    public void setHighlightId(String highlightId) {
        f(highlightId);
    }

    public Boolean isActive() {
        return h();
    }

    public void setActive(Boolean active) {
        b(active);
    }

    @Override
    public String toString() {
        return "HighlightModel{" +
                "url='" + e() + '\'' +
                ", name='" + f() + '\'' +
                ", id='" + g() + '\'' +
                ", isActive=" + h() +
                '}';
    }


    /**
     * b(Boolean) is the sole writer of active, and h() is its reader.
     */
    public void b(Boolean bool) {
        active = bool;
    }

    public void d(String url) {
        this.url = url;
    }

    public String e() {
        return url;
    }

    public void e(String name) {
        this.name = name;
    }

    public String f() {
        return name;
    }

    public void f(String i) {
        highlightId = i;
    }

    public String g() {
        return highlightId;
    }

    public Boolean h() {
        return active;
    }
}
