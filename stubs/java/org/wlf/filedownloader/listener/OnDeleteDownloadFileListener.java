// Stand-in for the org.wlf.filedownloader library, written for this app.
package org.wlf.filedownloader.listener;

import org.wlf.filedownloader.DownloadFileInfo;

/** Result of deleting one download; every call arrives on the main thread. */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /** Why a delete failed. */
    class DeleteDownloadFileFailReason {
        /** No record is kept for the URL. */
        public static final String TYPE_FILE_RECORD_NOT_EXIST = "file_record_not_exist";
        /** The record was removed but the saved file could not be deleted. */
        public static final String TYPE_DELETE_FILE_FAILED = "delete_file_failed";

        private final String type;

        public DeleteDownloadFileFailReason(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
