// Stand-in for the Realm database (io.realm, its 0.8x API), written for this app: the app opens
// and closes a Realm but stores nothing in it, so this holds no data.
package io.realm;

import android.content.Context;

public class Realm {

    /**
     * New empty object; Realm opens a database.
     */
    public static Realm getInstance(Context context) {
        return new Realm();
    }

    public void close() {
    }
}
