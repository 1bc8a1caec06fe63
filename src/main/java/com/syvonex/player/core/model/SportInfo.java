/*
 * Realm-stored club or sport entry keyed by uniqueName, holding a key, name, logo URL and sport
 * type. The three-argument constructor sets key, name and logoUrl through d, e and f(String), and
 * leaves uniqueName and sportType null.
 */
package com.syvonex.player.core.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SportInfo extends RealmObject {

    private String key;

    private String name;

    private String logoUrl;

    private String sportType;

    /**
     * Primary key, written through h(String) or setUniqueName and read through j.
     */
    @PrimaryKey
    private String uniqueName;

    /**
     * Returns its argument unchanged; for example, identity("a") is "a".
     */
    public static String identity(String key) {
        return key;
    }

    public SportInfo(String key, String name, String logoUrl) {
        d(key);
        e(name);
        f(logoUrl);
    }

    public SportInfo() {
    }

    public String getName() {
        return g();
    }

    public String getUniqueName() {
        return j();
    }

    public void setUniqueName(String uid) {
        h(uid);
    }

    public String getSportType() {
        return i();
    }

    public void setSportType(String sportType) {
        g(sportType);
    }

    public String getKey() {
        return f();
    }

    public String getLogoUrl() {
        return J_();
    }

    public String J_() {
        return logoUrl;
    }

    public void d(String key) {
        this.key = key;
    }

    public void e(String name) {
        this.name = name;
    }

    /**
     * f() reads key but f(String) writes logoUrl. Likewise, g() reads name while g(String) writes
     * sportType.
     */
    public String f() {
        return key;
    }

    public void f(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String g() {
        return name;
    }

    public void g(String sportType) {
        this.sportType = sportType;
    }

    public void h(String uniqueName) {
        this.uniqueName = uniqueName;
    }

    public String i() {
        return sportType;
    }

    public String j() {
        return uniqueName;
    }
}
