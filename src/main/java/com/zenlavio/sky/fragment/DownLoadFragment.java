/*
 * Shows the file downloads known to FileDownloader through DownloadFileListAdapter, which also
 * receives download status events while the view exists. A delete button appears only when
 * FileDownloader holds at least one record. Pressing it asks the library to delete every record
 * along with its downloaded file, then removes the UpdateManager.storePath directory. newInstance
 * always hands back one shared instance and overwrites a static list, so the list given last is
 * what the next onCreateView passes to the adapter.
 */
package com.zenlavio.sky.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavio.sky.R;
import com.zenlavio.sky.adapter.DownloadFileListAdapter;
import com.zenlavio.sky.model.VideoInfo;
import com.zenlavio.sky.tools.UpdateManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnDeleteDownloadFilesListener;

public class DownLoadFragment extends Fragment {
    private static final String TAG = "TestFragment";

    private Toast mToast;
    private static DownLoadFragment newFragment;
    /**
     * Shared by every instance; onCreateView hands this list object to a new adapter, so a list
     * set by newInstance after the view exists reaches the screen only when the view is created
     * again.
     */
    private static List<VideoInfo> downloadVideoInfos = new ArrayList<VideoInfo>();
    public static boolean showChecked = false;//显示勾选框
    private DownloadFileListAdapter adapter;
    private RelativeLayout mBtnDelete;

    /**
     * The first call creates the instance; every later call returns that same object with only the
     * static list replaced.
     */
    public static DownLoadFragment newInstance(List<VideoInfo> s) {
        if (newFragment == null) {
            newFragment = new DownLoadFragment();
        }
        downloadVideoInfos = s;
        return newFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "TestFragment-----onCreate");
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "TestFragment-----onCreateView");
        View view = inflater.inflate(R.layout.video_layout, container, false);
        TextView viewhello = (TextView) view.findViewById(R.id.tv_hello);
        ListView video_view = (ListView) view.findViewById(R.id.video_view);
        mBtnDelete = (RelativeLayout) view.findViewById(R.id.btnDelete);
        viewhello.setVisibility(View.GONE);
        adapter = new DownloadFileListAdapter(getActivity(), downloadVideoInfos);
        video_view.setAdapter(adapter);
        // Registered here and unregistered in onDestroyView. Moving one side means moving the other.
        FileDownloader.registerDownloadStatusListener(adapter);
        // A null result from getDownloadFiles counts as no downloads; onResume repeats this check
        // because records can change while the fragment is paused.
        if (FileDownloader.getDownloadFiles() != null && FileDownloader.getDownloadFiles().size() > 0) {
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.INVISIBLE);
        }
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion reports back through listener callbacks, so the button is hidden here
                // without waiting for them to finish.
                deleteDownloadFiles(true, FileDownloader.getDownloadFiles());
                File old=new File(UpdateManager.storePath);
                if(old.exists()){
                    old.delete();
                }
                mBtnDelete.setVisibility(View.INVISIBLE);
            }
        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws rows so progress made while paused is shown.
            adapter.updateShow();
        }
        if (FileDownloader.getDownloadFiles() != null && FileDownloader.getDownloadFiles().size() > 0) {
            mBtnDelete.setVisibility(View.VISIBLE);
        } else {
            mBtnDelete.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FileDownloader.unregisterDownloadStatusListener(adapter);
    }

    /**
     * Cancels the toast still on screen before showing the new one, so quick successive messages
     * replace each other rather than queue.
     */
    private void showToast(CharSequence text) {
        if (mToast == null) {
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.cancel();
            mToast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        }
        mToast.show();
    }



    // ==========================================================================================
    // filedownloader 相关

    private void updateAdapter() {
        if (adapter != null) {
            adapter.updateShow();
        }
    }



    /**
     * 删除下载文件
     *
     * @param deleteDownloadedFile       是否"同时删除已下载文件"，true-同时删除 false-不删除
     * @param selectDownloadFileInfos    要删除的下载文件
     */
    public void deleteDownloadFiles(final boolean deleteDownloadedFile, List<DownloadFileInfo> selectDownloadFileInfos) {
        List<String> urls = new ArrayList<String>();
        for (DownloadFileInfo downloadFileInfo : selectDownloadFileInfos) {
            if (downloadFileInfo != null) {
                urls.add(downloadFileInfo.getUrl());
            }
        }

        if (urls.size() == 1) {
            // 当只需要删除一个文件的时候，可以这么做：
            FileDownloader.delete(urls.get(0), deleteDownloadedFile, new OnDeleteDownloadFileListener() {

                @Override
                public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete) {
                    if (downloadFileNeedDelete != null) {
                        // The prepared callback can report null, in which case no toast is shown.
                        showToast(getString(R.string.main__deleting) + downloadFileNeedDelete.getFileName());
                    }
                }

                @Override
                public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted) {
                    showToast(getString(R.string.main__delete_succeed));
                    // Redraws so the deleted row disappears.
                    updateAdapter();

                    Log.e("wlf", "onDeleteDownloadFileSuccess 成功回调，单个删除" + downloadFileDeleted.getFileName() + "成功");
                }

                @Override
                public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                    showToast(getString(R.string.main__delete) + downloadFileInfo.getFileName() + getString(R.string.main__failed));

                    Log.e("wlf", "onDeleteDownloadFileFailed 出错回调，单个删除" + downloadFileInfo.getFileName() + "失败");
                }
            });
        } else {
            // 当需要删除多个文件的时候，可以这么做：
            Log.e("wlf_deletes","点击开始批量删除");
            FileDownloader.delete(urls, deleteDownloadedFile, new OnDeleteDownloadFilesListener() {

                @Override
                public void onDeleteDownloadFilesPrepared(List<DownloadFileInfo> downloadFilesNeedDelete) {
                    // Shows how many records the library found to delete before it starts.
                    showToast(getString(R.string.main__need_delete) + downloadFilesNeedDelete.size());
                }

                @Override
                public void onDeletingDownloadFiles(List<DownloadFileInfo> downloadFilesNeedDelete,
                                                    List<DownloadFileInfo> downloadFilesDeleted, List<DownloadFileInfo> downloadFilesSkip, DownloadFileInfo downloadFileDeleting) {
                    // Called as each file is handled, so the list shrinks while the batch runs.
                    updateAdapter();
                }

                @Override
                public void onDeleteDownloadFilesCompleted(List<DownloadFileInfo> downloadFilesNeedDelete,
                                                           List<DownloadFileInfo> downloadFilesDeleted) {
                    // Counts only files actually deleted, which can be fewer than those requested
                    // when some were skipped.
                    String msg = getString(R.string.main__delete_finish) + downloadFilesDeleted.size();
                    showToast(msg);
                    updateAdapter();

                    Log.e("wlf", "onDeleteDownloadFilesCompleted 完成回调，" + msg);
                }
            });
        }
    }

}
