/*
 * Holds the parsed reply of the dealer member query: data wraps a list of rows, one per member,
 * with names, an identity card string, an id and several integral counts. Every field is read
 * through a getter only, and nothing in this code sets it.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpAppMember/selectByAgencyId: a dealer's members.
 */
public class VipListData {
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
            private String name;
            private int number;
            /**
             * obTotalIntegral, integral and conTotalIntegral are separate ints taken as they stand
             * from the row, and nothing here works out one from the others.
             */
            private int obTotalIntegral;
            private int integral;
            private int conTotalIntegral;
            private String realName;
            /**
             * idCard is kept as a string, so any leading zeros or letters it holds survive.
             */
            private String idCard;
            private int id;

            public String getName() {
                return name;
            }

            public int getNumber() {
                return number;
            }

            public int getObTotalIntegral() {
                return obTotalIntegral;
            }

            public int getIntegral() {
                return integral;
            }

            public int getConTotalIntegral() {
                return conTotalIntegral;
            }

            public String getRealName() {
                return realName;
            }

            public String getIdCard() {
                return idCard;
            }

            public int getId() {
                return id;
            }
        }
    }
}
