// Stand-in for Realm's io.realm.RealmObject (not the Realm library): base of the stored models.
package io.realm;

public abstract class RealmObject {

    // The store holding this object; null while unmanaged. Transient, so it is not saved.
    transient Realm.Store realmStore;

    public final void deleteFromRealm() {
        // There is no transaction check here, unlike Realm, which throws outside one.
        realmStore.remove(this);
    }
}
