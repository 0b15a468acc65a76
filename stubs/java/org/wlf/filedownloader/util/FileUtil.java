// Stand-in for the org.wlf.filedownloader library, written for this app.
package org.wlf.filedownloader.util;

public final class FileUtil {

    private FileUtil() {
    }

    /** Returns the text after the last '.' of the name, or "" when there is none. */
    public static String getFileSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot + 1);
    }
}
