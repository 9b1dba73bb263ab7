/*
 * Holds the dealers linked to a member. Each row has a name, an id, a special flag and three point
 * figures. The fields are read through getters only, and Gson fills them by field name.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpAgencyInform/selectByMemberId: a member's dealers.
 */
public class Data8 {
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
             * The special flag arrives as text, not as a boolean.
             */
            private String isSpecial;
            private String name;
            /**
             * The three point figures are ints, and each reads as 0 when its key is missing.
             */
            private int integral;
            private int obTotalIntegral;
            private int conTotalIntegral;
            private int id;

            public String getIsSpecial() {
                return isSpecial;
            }

            public String getName() {
                return name;
            }

            public int getIntegral() {
                return integral;
            }

            public int getObTotalIntegral() {
                return obTotalIntegral;
            }

            public int getConTotalIntegral() {
                return conTotalIntegral;
            }

            public int getId() {
                return id;
            }
        }
    }
}
