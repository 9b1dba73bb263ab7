/*
 * Groups Data5.DataBean items under one piHao key, along with wlModel, wlFormat and an int single.
 * Callers fill the public list, set and map_box directly, and the counts are read back from them:
 * getActloop returns list.size() and getActbox returns map_box.size().
 */
package com.fenrivia.cable.data;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupData {
    private String piHao;
    public List<Data5.DataBean> list = new ArrayList<>();
    /**
     * The LinkedHashSet keeps insertion order and holds each item only once under DataBean's
     * equals, while list keeps duplicates.
     */
    public Set<Data5.DataBean> set = new LinkedHashSet<>();
    /**
     * Each distinct key counts once toward getActbox, so putting the keys "a", "b" and "a" gives
     * 2.
     */
    public ArrayMap<String, Integer> map_box = new ArrayMap<>();
    private String wlModel;
    private String wlFormat;
    private int single;

    public GroupData(String piHao) {
        this.piHao = piHao;
    }

    public String getPiHao() {
        return piHao;
    }

    public int getActloop() {
        return list.size();
    }

    public int getActbox() {
        return map_box.size();
    }


    public void setSingle(int single) {
        this.single = single;
    }

    public int getSingle() {
        return single;
    }


    public String getWlModel() {
        return wlModel;
    }

    public void setWlModel(String wlModel) {
        this.wlModel = wlModel;
    }

    public String getWlFormat() {
        return wlFormat;
    }

    public void setWlFormat(String wlFormat) {
        this.wlFormat = wlFormat;
    }


}
