/*
 * Stores a list of DataBean entries, each with four string fields behind plain getters and
 * setters; the only logic beyond storage is that the wlph getter trims whitespace.
 */
package com.fenrivia.cable.data;

import java.util.List;

public class Data11 {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String wlph;
        private String loopShowValue;
        private String wlid;
        private String proNum;

        /**
         * Returns wlph with leading and trailing whitespace removed, so " A1 " comes back as "A1";
         * wlph must be set first, since calling trim on null throws NullPointerException.
         */
        public String getWlph() {
            return wlph.trim();
        }

        public void setWlph(String wlph) {
            this.wlph = wlph;
        }

        public String getLoopShowValue() {
            return loopShowValue;
        }

        public void setLoopShowValue(String loopShowValue) {
            this.loopShowValue = loopShowValue;
        }

        public String getWlid() {
            return wlid;
        }

        public void setWlid(String wlid) {
            this.wlid = wlid;
        }

        public String getProNum() {
            return proNum;
        }

        public void setProNum(String proNum) {
            this.proNum = proNum;
        }
    }
}
