// Stand-in for the Bugly crash-report client (com.tencent.bugly.crashreport), written for this app.
// The real client reports to its maker's public server at every start; this one reports nowhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    /**
     * Does nothing; Bugly's installs crash capture and reporting.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppVersion(String appVersion) {
        }
    }
}
