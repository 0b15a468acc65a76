/*
 * Process-wide setup that runs once when the app starts. It keeps the application context in a
 * static field, makes sure a persistent device UUID exists and restores a saved server address
 * into Constants._IP. It then configures the FileDownloader library and creates the shared Volley
 * request queue. Other classes reach the context and the queue through the static getters, so both
 * stay null until onCreate has run.
 */
package com.zenlavio.sky;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zenlavio.sky.config.Constants;
import com.zenlavio.sky.tools.PreferencesManager;
import com.zenlavio.sky.tools.UpdateManager;
import com.orhanobut.logger.Logger;

import java.util.UUID;

import org.wlf.filedownloader.FileDownloadConfiguration;
import org.wlf.filedownloader.FileDownloader;

public class GankApplication extends Application {
    private static Context context;
    public static RequestQueue queue;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // A UUID is generated only when none is stored, so the same 32-character hex id (a random
        // UUID with its four hyphens removed) survives later launches.
        if(TextUtils.isEmpty(PreferencesManager.getInstance(context).get("UUID"))){
            String uuid=UUID.randomUUID().toString().replaceAll("-","");
            PreferencesManager.getInstance(context).put("UUID",uuid);
        }
        // An address saved by an earlier successful fetch replaces the default in Constants._IP
        // before any fragment builds a request URL.
        if(!TextUtils.isEmpty(PreferencesManager.getInstance(context).getIpAddress(Constants.IP_ADDRESS))){
            Constants._IP = PreferencesManager.getInstance(context).getIpAddress(Constants.IP_ADDRESS);
        }
        initFileDownloader();
        queue = Volley.newRequestQueue(context);
    }
    public static RequestQueue getHttpQueue() {
        return queue;
    }

    private void initLogger() {
        Logger
                .init("devlog")
                .hideThreadInfo()
                .setLogValve(false)
                .methodCount(1);
    }

    private void initFileDownloader() {
        final FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(this);

        builder.configFileDownloadDir(UpdateManager.storePath);

        // 配置同时下载任务数量
        builder.configDownloadTaskSize(3);

        // 配置失败时尝试重试的次数
        builder.configRetryDownloadTimes(5);

        // 配置连接网络超时时间
        builder.configConnectTimeout(25000);// 25秒

        final FileDownloadConfiguration configuration = builder.build();
        FileDownloader.init(configuration);
    }

    private void releaseFileDownloader() {
        FileDownloader.release();
    }
}
