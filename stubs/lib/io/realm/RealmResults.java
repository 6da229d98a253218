// Stand-in for Realm's io.realm.RealmResults (not the Realm library): a live query result. It
// re-runs its query when a commit becomes visible to its thread (at once on the committing
// thread, on a looper thread when the commit's posted delivery has run).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Looper looper;
    private final boolean async;
    private boolean loaded;
    private List<E> items;
    private int version;

    RealmResults(RealmQuery<E> query, Looper looper, boolean async) {
        this.query = query;
        this.looper = looper;
        this.async = async;
    }

    private synchronized List<E> items() {
        int v = query.store.version(looper);
        if (items == null || v != version) {
            items = query.store.find(query);
            version = v;
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }

    // Iterates over a snapshot, so a commit on another thread cannot break the loop.
    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    // Listeners are called on the looper of the thread that added them (the main one if none).
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Looper mine = Looper.myLooper();
        // A thread without a looper falls back to the main looper here, unlike Realm, which throws
        // when a listener is added on such a thread.
        Registration registration = new Registration(listener, new Handler(mine != null ? mine : Looper.getMainLooper()));
        query.store.listeners.add(registration);
        if (async && !loaded) {
            registration.handler.post(() -> {
                loaded = true;
                registration.run();
            });
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        for (RealmResults<?>.Registration registration : query.store.listeners) {
            if (registration.results() == this && (Object) registration.listener == listener) {
                query.store.listeners.remove(registration);
            }
        }
    }

    public void deleteAllFromRealm() {
        // There is no transaction check here, unlike Realm, which throws outside one, and Realm's
        // version also returns whether anything was deleted.
        for (E obj : items()) {
            query.store.remove(obj);
        }
        synchronized (this) {
            items = new ArrayList<>();
        }
    }

    // One listener of this result; it runs only while still registered.
    final class Registration implements Runnable {
        final RealmChangeListener<RealmResults<E>> listener;
        final Handler handler;

        Registration(RealmChangeListener<RealmResults<E>> listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }

        RealmResults<E> results() {
            return RealmResults.this;
        }

        @Override
        public void run() {
            if (query.store.listeners.contains(this)) {
                listener.onChange(RealmResults.this);
            }
        }
    }
}
