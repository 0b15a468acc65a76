/*
 * Realm migration whose migrate step makes no schema changes for any version.
 */
package com.zenlavio.sky.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class GankMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }

}
