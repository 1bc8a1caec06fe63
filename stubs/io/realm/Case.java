// Stand-in for io.realm.Case (Realm Java 4.x API shape): Realm 10.x is served but its native core
// cannot load on the JVM here. Case handling of string conditions; without it they are
// case-sensitive.
package io.realm;

public enum Case {
    INSENSITIVE
}
