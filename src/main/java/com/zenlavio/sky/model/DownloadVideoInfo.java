/*
 * Adds the server's download address to a template; url stays null until setUrl is called.
 */
package com.zenlavio.sky.model;

/**
 * A template that was asked of the server, with the download address it answered.
 */
public class DownloadVideoInfo extends VideoInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
