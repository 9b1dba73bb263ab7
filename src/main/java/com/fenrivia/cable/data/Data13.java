/*
 * Holds a code's check log: a count plus a list of rows, each giving the phone, time, address and
 * user of one check. The fields are read through getters only, and Gson fills them by matching
 * names.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpEwmInform/distinguishLog: a cloud code's check log.
 */
public class Data13 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * total comes from the reply as sent and is kept apart from rows, so it need not equal
         * rows.size().
         */
        private int total;
        /**
         * null when the reply has no "rows" key.
         */
        private List<RowsBean> rows;

        public int getTotal() {
            return total;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public static class RowsBean {
            private String telephone;
            private String createTime;
            private String address;
            private int sweepUser;

            public String getTelephone() {
                return telephone;
            }

            public String getCreateTime() {
                return createTime;
            }

            public String getAddress() {
                return address;
            }

            public int getSweepUser() {
                return sweepUser;
            }
        }
    }
}
