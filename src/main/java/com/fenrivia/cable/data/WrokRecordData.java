/*
 * Holds the parsed reply of the inspector work-record query: data wraps a list of rows, each with
 * a sweep time, the agency name, a check result, an address and an id. Every field has a getter
 * and no setter.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpCountfeitLog/selectByCounterfeiter: an inspector's work records.
 */
public class WrokRecordData {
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
            private String sweepTime;
            private String agencyName;
            /**
             * countfeitRes is a plain string, and nothing here maps it to an outcome.
             */
            private String countfeitRes;
            private String addr;
            private int id;

            public String getSweepTime() {
                return sweepTime;
            }

            public String getAgencyName() {
                return agencyName;
            }

            public String getCountfeitRes() {
                return countfeitRes;
            }

            public String getAddr() {
                return addr;
            }

            public int getId() {
                return id;
            }
        }
    }
}
