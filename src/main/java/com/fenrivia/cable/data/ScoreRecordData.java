/*
 * Holds a dealer's point deductions, shared by two endpoints. Each row gives the member's name and
 * number, points consumed, the balances around the deduction, a kind, remarks, an id and a loop
 * count. The fields are read through getters only, and Gson fills them by field name.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpIntegralConsume/selectByAgencyId and /secondIntegral/selectIntegralList: a dealer's point deductions.
 */
public class ScoreRecordData {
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
            private String memberName;
            /**
             * The member number is an int; a missing one reads as 0.
             */
            private int memberNumber;
            private int consumeIntegral;
            private String remarks;
            /**
             * The total and available balances are read from the reply as sent, not derived from
             * consumeIntegral.
             */
            private int memberSumIntegral;
            private int memberAvailableIntegral;
            /**
             * The kind of deduction is text, so it is compared as a string.
             */
            private String consumeVariety;
            private int id;
            /**
             * A loop count for the deduction; it reads as 0 when the key is missing.
             */
            private int loopCount;

            public String getCreateTime() {
                return createTime;
            }

            public String getMemberName() {
                return memberName;
            }

            public int getMemberNumber() {
                return memberNumber;
            }

            public int getConsumeIntegral() {
                return consumeIntegral;
            }

            public String getRemarks() {
                return remarks;
            }

            public int getMemberSumIntegral() {
                return memberSumIntegral;
            }

            public int getMemberAvailableIntegral() {
                return memberAvailableIntegral;
            }

            public String getConsumeVariety() {
                return consumeVariety;
            }

            public int getId() {
                return id;
            }

            public int getLoopCount() {
                return loopCount;
            }
        }
    }
}
