/*
 * Holds a member profile: one "data" object with name, member number, phone, remaining points,
 * identity and address fields, read through getters only. With Gson, each field takes the JSON key
 * of the same name, and an absent key leaves ints at 0 and strings null.
 */
package com.fenrivia.cable.data;

/**
 * Reply of /gpAppMember/selectById: a member's profile.
 */
public class Data12 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        /**
         * An int, so the JSON value must parse as an integer. A missing number reads as 0.
         */
        private int memberNum;
        private String telephone;
        /**
         * Remaining points are a whole number; a missing value reads as 0.
         */
        private int totalResidualIntegral;
        private String realName;
        private String idCard;
        private String province;
        private String city;
        private String area;
        private String memberAddress;

        public String getNickname() {
            return nickname;
        }

        public int getMemberNum() {
            return memberNum;
        }

        public String getTelephone() {
            return telephone;
        }

        public int getTotalResidualIntegral() {
            return totalResidualIntegral;
        }

        public String getRealName() {
            return realName;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getMemberAddress() {
            return memberAddress;
        }
    }
}
