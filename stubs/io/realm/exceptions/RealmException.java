// Stand-in for io.realm.exceptions.RealmException (Realm Java 4.x API shape): Realm 10.x is served
// but its native core cannot load on the JVM here.
package io.realm.exceptions;

public class RealmException extends RuntimeException {

    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
