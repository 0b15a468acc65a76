// Stand-in for the Logger library (com.orhanobut.logger), written for this app: takes the settings
// that GankApplication chains; the app logs through android.util.Log.
package com.orhanobut.logger;

public final class Logger {

    /**
     * Ignores the tag; the library's init configures logging output.
     */
    public static Settings init(String tag) {
        return new Settings();
    }

    public static final class Settings {

        public Settings hideThreadInfo() {
            return this;
        }

        public Settings setLogValve(boolean logValve) {
            return this;
        }

        public Settings methodCount(int methodCount) {
            return this;
        }
    }
}
