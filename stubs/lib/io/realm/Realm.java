// Stand-in for Realm's io.realm.Realm (not the Realm library, which needs Android native code):
// one object store per file name, shared by every instance and saved as JSON in the files dir.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Store> STORES = new HashMap<>();
    private static Context context;

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration config) {
        File file = new File(context.getFilesDir(), config.name);
        synchronized (STORES) {
            Store store = STORES.get(file.getPath());
            if (store == null) {
                store = new Store(file);
                STORES.put(file.getPath(), store);
            }
            return new Realm(store);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(store, cls);
    }

    // Writers on other threads wait until commitTransaction.
    public void beginTransaction() {
        // The lock is reentrant, so a second begin on the same thread goes through, whereas Realm
        // throws when a write transaction is already open.
        store.writeLock.lock();
    }

    public void commitTransaction() {
        store.commit();
    }

    // Stores a copy and returns it; the given object stays unmanaged.
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealm(E obj) {
        // No open transaction is required in this stub, unlike Realm, which throws when
        // copyToRealm runs outside one.
        E copy = (E) Store.GSON.fromJson(Store.GSON.toJsonTree(obj), obj.getClass());
        store.add(copy);
        return copy;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        // If the transaction throws, commitTransaction is not reached and nothing is rolled back,
        // unlike Realm, which cancels the transaction before rethrowing.
        transaction.execute(this);
        commitTransaction();
    }

    // Nothing is held per instance; the store stays for the others.
    public void close() {
    }

    // The objects of one file by class name. version counts commits; a looper thread sees another
    // thread's commit once the delivery posted to it has run.
    static final class Store {
        static final Gson GSON = new Gson();

        final File file;
        final Map<String, List<RealmObject>> data = new HashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        final Map<Looper, Integer> delivered = new HashMap<>();
        final List<RealmResults<?>.Registration> listeners = new CopyOnWriteArrayList<>();
        int version;

        Store(File file) {
            this.file = file;
            if (file.exists()) {
                try (Reader reader = new FileReader(file)) {
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        Class<?> cls = Class.forName(entry.getKey(), true, Realm.class.getClassLoader());
                        for (JsonElement element : entry.getValue().getAsJsonArray()) {
                            add((RealmObject) GSON.fromJson(element, cls));
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        synchronized void add(RealmObject obj) {
            List<RealmObject> list = data.get(obj.getClass().getName());
            if (list == null) {
                list = new ArrayList<>();
                data.put(obj.getClass().getName(), list);
            }
            list.add(obj);
            obj.realmStore = this;
        }

        synchronized void remove(RealmObject obj) {
            data.get(obj.getClass().getName()).remove(obj);
            obj.realmStore = null;
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> List<E> find(RealmQuery<E> query) {
            List<E> found = new ArrayList<>();
            List<RealmObject> list = data.get(query.cls.getName());
            for (RealmObject obj : list == null ? found : list) {
                if (query.matches(obj)) {
                    found.add((E) obj);
                }
            }
            return found;
        }

        // The commit count visible on a looper (a thread without one sees every commit).
        synchronized int version(Looper looper) {
            if (looper == null) {
                return version;
            }
            if (!delivered.containsKey(looper)) {
                delivered.put(looper, version);
            }
            return delivered.get(looper);
        }

        // Saves the file and posts the new version to the other loopers. As in Realm, the
        // committing thread's listeners run at once, the others' on their loopers.
        void commit() {
            Looper mine = Looper.myLooper();
            try {
                synchronized (this) {
                    int v = ++version;
                    try (Writer writer = new FileWriter(file)) {
                        GSON.toJson(data, writer);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    for (Looper looper : delivered.keySet()) {
                        if (looper == mine) {
                            delivered.put(looper, v);
                        } else {
                            new Handler(looper).post(() -> {
                                synchronized (this) {
                                    delivered.put(looper, v);
                                }
                            });
                        }
                    }
                }
            } finally {
                writeLock.unlock();
            }
            for (RealmResults<?>.Registration registration : listeners) {
                if (registration.handler.getLooper() == mine) {
                    registration.run();
                } else {
                    registration.handler.post(registration);
                }
            }
        }
    }
}
