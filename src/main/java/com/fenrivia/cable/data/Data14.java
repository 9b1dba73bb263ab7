/*
 * Holds one page of dealers: each row carries name, number, contact, address and two point totals.
 * The same shape serves both the first-level and the second-level list, so a field change affects
 * both. The fields are read through getters only.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /agencySecond/selectFirstList and /selectSecondList: a dealer's first- or second-level dealers.
 */
public class Data14 {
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
            /**
             * The dealer number is an int; a missing one reads as 0.
             */
            private int uuid;
            private String clerkname;
            private String phone;
            private String address;
            /**
             * The snake-case names match the JSON keys exactly. Renaming them without an
             * annotation would break Gson's mapping and leave the values at 0.
             */
            private int sum_integral;
            private int surplus_integral;

            public String getName() {
                return name;
            }

            public int getUuid() {
                return uuid;
            }

            public String getClerkname() {
                return clerkname;
            }

            public String getPhone() {
                return phone;
            }

            public String getAddress() {
                return address;
            }

            public int getSum_integral() {
                return sum_integral;
            }

            public int getSurplus_integral() {
                return surplus_integral;
            }
        }
    }
}
