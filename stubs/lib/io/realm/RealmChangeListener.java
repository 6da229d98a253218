// Stand-in for Realm's io.realm.RealmChangeListener (not the Realm library).
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
