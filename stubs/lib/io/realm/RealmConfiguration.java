// Stand-in for Realm's io.realm.RealmConfiguration (not the Realm library): names the store's
// file. The stand-in's store has no schema, so the schema version is not kept.
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        /**
         * Left unset, the name stays null in this stub, unlike Realm, whose builder defaults to
         * default.realm.
         */
        private String name;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name);
        }
    }
}
