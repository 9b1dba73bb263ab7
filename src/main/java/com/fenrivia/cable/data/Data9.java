/*
 * Holds a member's point history, used for both gains and spending. Each row has a time, the
 * dealer's name, the points moved, the balance afterwards and remarks, read through getters only.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpIntegralConsume/selectObtainByMember and /selectByMember: a member's point history.
 */
public class Data9 {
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
            private String createTime;
            private String agencyName;
            /**
             * Read straight from the reply; nothing here computes it from the rows.
             */
            private int memberAvailableIntegral;
            private String remarks;
            /**
             * The points moved by this entry; a missing value reads as 0.
             */
            private int consumeIntegral;

            public String getCreateTime() {
                return createTime;
            }

            public String getAgencyName() {
                return agencyName;
            }

            public int getMemberAvailableIntegral() {
                return memberAvailableIntegral;
            }

            public String getRemarks() {
                return remarks;
            }

            public int getConsumeIntegral() {
                return consumeIntegral;
            }
        }
    }
}
