// Stand-in for the Logger library (com.orhanobut.logger), written for this app: keeps the settings
// that GankApplication chains; the app logs through android.util.Log.
package com.orhanobut.logger;

public final class Logger {

    public static Settings init(String tag) {
        return new Settings(tag);
    }

    public static final class Settings {
        String tag;
        boolean showThreadInfo = true;
        boolean logValve = true;
        int methodCount = 2;

        Settings(String tag) {
            this.tag = tag;
        }

        public Settings hideThreadInfo() {
            showThreadInfo = false;
            return this;
        }

        public Settings setLogValve(boolean logValve) {
            this.logValve = logValve;
            return this;
        }

        public Settings methodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }
    }
}
