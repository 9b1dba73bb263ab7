package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /ewmRelationInform/selectLoopByEwm: the loops a scanned box or loop code stands for.
 */
public class Data5 {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * A loop in stock. boxValue is the box's value when a box was scanned, "" for a loop on its own.
     */
    public static class DataBean {
        private String value;
        private String proNum;
        private String showValue;
        private String boxValue;
        private String wlid;
        private String wlph;
        private String wlModel;
        private String wlFormat;

        public String getValue() {
            return value;
        }

        public String getProNum() {
            return proNum;
        }

        public String getShowValue() {
            return showValue;
        }

        public String getBoxValue() {
            return boxValue;
        }

        public String getWlid() {
            return wlid;
        }

        public String getWlph() {
            return wlph;
        }

        public String getWlModel() {
            return wlModel;
        }

        public String getWlFormat() {
            return wlFormat;
        }
    }
}
