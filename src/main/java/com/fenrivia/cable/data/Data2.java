/*
 * Holds a dealer's special-member applications as rows. Each row has a state, the member's number,
 * name and ID card, and an application id.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpExamine/getExamineList: a dealer's special-member applications.
 */
public class Data2 {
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
             * A String, so a state is compared as text.
             */
            private String examineState;
            private int memberNum;
            private String realName;
            private String idCard;
            private int examineId;

            public String getExamineState() {
                return examineState;
            }

            /**
             * The only setter among these reply classes, so a row's state can be changed in place
             * after parsing.
             */
            public void setExamineState(String examineState) {
                this.examineState = examineState;
            }

            public int getMemberNum() {
                return memberNum;
            }

            public String getRealName() {
                return realName;
            }

            public String getIdCard() {
                return idCard;
            }

            public int getExamineId() {
                return examineId;
            }
        }
    }
}
