package com.syvonex.player.core.cache.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Realm model holding one string. a and b are the proxy accessors, and getValue reads through b(), so
 * a Realm proxy subclass can route reads and writes.
 */
public class CachedString extends RealmObject {

    private String value;

    public CachedString() {
        // Realm proxies need their object context injected on construction
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The context is injected before a(value) runs, so that on a proxy the setter already has its
     * context.
     */
    public CachedString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        a(value);
    }

    public String getValue() {
        return b();
    }

    public void a(String value) {
        this.value = value;
    }

    public String b() {
        return value;
    }
}
