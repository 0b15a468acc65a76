// Stand-in for the org.wlf.filedownloader library, written for this app.
package org.wlf.filedownloader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One download record. FileDownloader updates it live while the download runs. */
public class DownloadFileInfo {

    private final String url;
    private final String fileName;
    private final File file;
    private final String createDatetime;
    volatile long fileSize;
    volatile long downloadedSize;
    volatile int status;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileName = fileName;
        this.file = new File(fileDir, fileName);
        this.createDatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    /** Full path of the saved file. */
    public String getFilePath() {
        return file.getAbsolutePath();
    }

    File getFile() {
        return file;
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }

    /** A completed record (5) whose file is gone reports 8. */
    public int getStatus() {
        int s = status;
        return s == FileDownloader.STATUS_COMPLETED && !file.exists() ? FileDownloader.STATUS_FILE_NOT_EXIST : s;
    }

    public String getCreateDatetime() {
        return createDatetime;
    }
}
