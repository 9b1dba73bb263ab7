/*
 * Holds the codes behind one point gain of a second-level dealer. Each row pairs a code's shown
 * value with its credit count.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /secondIntegral/getScondIntegralDetail: the codes of a second-level dealer's point gain.
 */
public class ErcodeScoreData {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {
            /**
             * The snake-case names match the JSON keys; renaming them breaks Gson's mapping.
             */
            private String show_value;
            private int credit_count;

            public String getShow_value() {
                return show_value;
            }

            public int getCredit_count() {
                return credit_count;
            }
        }
    }
}
