/*
 * Stores a list of DataBean records, each with an int id, the strings wlid and wlph, three int
 * counts and two descriptive strings. The only logic is that the wlph getter trims, and that
 * wlModel and wlFormat start as empty strings, so reading them before any setter returns "" rather
 * than null.
 */
package com.fenrivia.cable.data;

import java.util.List;

public class Data6 {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String wlid;
        private String wlph;
        /**
         * The three counts are stored exactly as given; nothing here requires totalCount to equal
         * or bound boxCount and loopCount.
         */
        private int boxCount;
        private int loopCount;
        private int totalCount;

        /**
         * Starts as "" so the getter never returns null for an unset value, though a setter called
         * with null still replaces it with null.
         */
        private String wlModel = "";
        private String wlFormat = "";

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWlid() {
            return wlid;
        }

        public void setWlid(String wlid) {
            this.wlid = wlid;
        }

        /**
         * Trims surrounding whitespace; unlike wlModel, wlph has no default, so it must be set
         * before this call or trim throws NullPointerException.
         */
        public String getWlph() {
            return wlph.trim();
        }

        public void setWlph(String wlph) {
            this.wlph = wlph;
        }

        public int getBoxCount() {
            return boxCount;
        }

        public void setBoxCount(int boxCount) {
            this.boxCount = boxCount;
        }

        public int getLoopCount() {
            return loopCount;
        }

        public void setLoopCount(int loopCount) {
            this.loopCount = loopCount;
        }

        public int getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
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
}
