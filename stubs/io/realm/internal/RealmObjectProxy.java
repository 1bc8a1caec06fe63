// Stand-in for io.realm.internal.RealmObjectProxy (Realm Java 4.x API shape): Realm 10.x is served
// but its native core cannot load on the JVM here. Realm's generated proxies implement it; this
// stand-in generates none, so no object is ever one.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
