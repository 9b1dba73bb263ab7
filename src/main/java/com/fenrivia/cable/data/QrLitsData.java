/*
 * Holds the loops in one box as a plain list, each with a shown value and a raw value.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpLoopInform/selectByBoxVale: the loops in a box.
 */
public class QrLitsData {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String show_value;
        private String value;

        public String getShow_value() {
            return show_value;
        }

        public String getValue() {
            return value;
        }
    }
}
