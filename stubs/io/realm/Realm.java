// Stand-in for io.realm.Realm (Realm Java 4.x API shape): Realm 10.x is served but its native core
// cannot load on the JVM here. Keeps the objects of each configuration name in memory while the
// process lives (nothing is written to disk), for the app's files folder given to init: a new folder
// (a new install) starts with no data. Opening data stored at a lower schema version runs
// the configuration's migration first. Writes are not rolled back when a transaction throws. One
// lock guards all data; a transaction holds it until it ends.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every read and write of the in-memory data runs under the FILES lock, and openInstances counts
 * the handles not yet closed, so deleteRealm refuses while any is open. Instances are not tied to
 * the thread that opened them, unlike Realm, which throws when an instance is used from another
 * thread.
 */
public class Realm implements Closeable {

    // configuration name -> its data; also the lock for all data
    static final Map<String, RealmSchema> FILES = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private static java.io.File directory;

    private final RealmConfiguration configuration;
    private final RealmSchema file;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmSchema file) {
        this.configuration = configuration;
        this.file = file;
    }

    public static void init(Context context) {
        synchronized (FILES) {
            if (!context.getFilesDir().equals(directory)) {
                FILES.clear();
                directory = context.getFilesDir();
            }
            if (defaultConfiguration == null) {
                defaultConfiguration = new RealmConfiguration.Builder().build();
            }
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        synchronized (FILES) {
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (FILES) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (FILES) {
            RealmSchema file = FILES.get(configuration.name);
            if (file == null) {
                file = new RealmSchema(configuration.schemaVersion);
                FILES.put(configuration.name, file);
            } else if (file.version < configuration.schemaVersion) {
                if (configuration.migration == null) {
                    throw new RealmMigrationNeededException(configuration.name, "Realm on disk need to migrate from v" + file.version + " to v" + configuration.schemaVersion);
                }
                configuration.migration.migrate(new DynamicRealm(file), file.version, configuration.schemaVersion);
                file.version = configuration.schemaVersion;
            } else if (file.version > configuration.schemaVersion) {
                throw new IllegalArgumentException("Provided schema version " + configuration.schemaVersion + " is less than last set version " + file.version + ".");
            }
            file.openInstances++;
            return new Realm(configuration, file);
        }
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (FILES) {
            RealmSchema file = FILES.get(configuration.name);
            if (file != null && file.openInstances > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. Remember to close() all the instances of the Realm before deleting its file: " + configuration.name);
            }
            return FILES.remove(configuration.name) != null;
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (FILES) {
            return new RealmQuery<>(file.table(clazz), clazz);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (FILES) {
            // The lock is reentrant, so a transaction started inside another one runs, unlike
            // Realm, which throws IllegalStateException when the instance is already in a write
            // transaction.
            transaction.execute(this);
        }
    }

    // Runs the transaction on a new thread with its own Realm instance; the callbacks are posted
    // to the calling thread's Looper, which Realm requires when there are callbacks.
    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Returns nothing, unlike Realm, which returns a RealmAsyncTask that can cancel the
     * transaction.
     */
    public void executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        Looper looper = Looper.myLooper();
        if ((onSuccess != null || onError != null) && looper == null) {
            throw new IllegalStateException("Callback cannot be delivered on current thread.");
        }
        final Handler handler = looper == null ? null : new Handler(looper);
        new Thread(() -> {
            Throwable error = null;
            Realm realm = getInstance(configuration);
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                error = e;
            } finally {
                realm.close();
            }
            if (error == null) {
                if (onSuccess != null) {
                    handler.post(onSuccess::onSuccess);
                }
            } else if (onError != null) {
                final Throwable failure = error;
                handler.post(() -> onError.onError(failure));
            } else {
                throw new RealmException("Async transaction failed", error);
            }
        }, "RealmAsyncTransaction").start();
    }

    /**
     * Works with or without an enclosing transaction, as do copyToRealmOrUpdate and deleteAll,
     * unlike Realm, which throws IllegalStateException when they are called outside a write
     * transaction.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (FILES) {
            return file.copy(object, false, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyToRealm(Iterable<E> objects) {
        return copy(objects, false);
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (FILES) {
            return file.copy(object, true, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        return copy(objects, true);
    }

    private <E extends RealmObject> List<E> copy(Iterable<E> objects, boolean update) {
        synchronized (FILES) {
            List<E> stored = new ArrayList<>();
            Map<Object, Object> done = new IdentityHashMap<>();
            for (E object : objects) {
                stored.add(file.copy(object, update, done));
            }
            return stored;
        }
    }

    public void deleteAll() {
        synchronized (FILES) {
            for (RealmObjectSchema t : file.classes.values()) {
                file.delete(new ArrayList<>(t.rows));
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        synchronized (FILES) {
            if (!closed) {
                closed = true;
                file.openInstances--;
            }
        }
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
