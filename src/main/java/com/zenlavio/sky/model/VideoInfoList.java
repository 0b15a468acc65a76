/*
 * Carries a list of templates as one Serializable value; the list is null until setList is called.
 */
package com.zenlavio.sky.model;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a template list so that it can travel in a Bundle.
 */
public class VideoInfoList implements Serializable {
    private List<VideoInfo> list;

    public List<VideoInfo> getList() {
        return list;
    }

    public void setList(List<VideoInfo> list) {
        this.list = list;
    }
}
