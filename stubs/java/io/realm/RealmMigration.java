// Stand-in for the Realm database (io.realm), written for this app.
package io.realm;

public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
