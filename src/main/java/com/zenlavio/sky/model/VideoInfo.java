/*
 * A plain Serializable holder, so templates can travel in Intent extras as MediaDownloadActivity
 * and SearchActivity send them; every field starts unset, as 0 or null.
 */
package com.zenlavio.sky.model;

import java.io.Serializable;

/**
 * One template: from the server (id, name, icon path, price) or from the bundled list (icon is a
 * drawable name, key the sort key).
 */
public class VideoInfo implements Serializable {
    /**
     * Download rows are matched on it: in RulesTest the row for 7.zip shows the name of the
     * VideoInfo with id 7.
     */
    private int id;
    private String name;
    private String icon;
    private String price;
    /**
     * Orders SearchAdapter.SortRuleCollator and its sections; in RulesTest the keys sort as "@",
     * "A", "B", "#".
     */
    private String key;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
