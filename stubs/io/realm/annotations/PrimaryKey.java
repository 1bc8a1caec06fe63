// Stand-in for io.realm.annotations.PrimaryKey (Realm Java 4.x API shape): Realm 10.x is served but
// its native core cannot load on the JVM here. Marks the primary key field of a model class; kept at
// run time so the in-memory store can read it.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
