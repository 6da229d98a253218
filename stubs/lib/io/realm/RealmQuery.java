// Stand-in for Realm's io.realm.RealmQuery (not the Realm library): equalTo conditions (all must
// hold) on the model's public fields.
package io.realm;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    final Realm.Store store;
    final Class<E> cls;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> cls) {
        this.store = store;
        this.cls = cls;
    }

    public RealmQuery<E> equalTo(String field, long value) {
        return add(field, value);
    }

    public RealmQuery<E> equalTo(String field, int value) {
        return add(field, value);
    }

    private RealmQuery<E> add(String field, Object value) {
        try {
            // Only public fields, inherited ones included, are found in this stub; Realm also
            // queries the model's non-public fields.
            fields.add(cls.getField(field));
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException(e);
        }
        values.add(value);
        return this;
    }

    boolean matches(RealmObject obj) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                if (((Number) fields.get(i).get(obj)).longValue() != ((Number) values.get(i)).longValue()) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, Looper.myLooper(), false);
    }

    // Same live results; their listeners also hear the first load.
    public RealmResults<E> findAllAsync() {
        return new RealmResults<>(this, Looper.myLooper(), true);
    }

    public E findFirst() {
        List<E> found = store.find(this);
        return found.isEmpty() ? null : found.get(0);
    }
}
