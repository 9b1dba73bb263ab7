/*
 * Binds user data through Gson, whose @SerializedName annotations map several JSON keys onto one
 * field. The outer object holds one DataBean, and DataBean exposes only getters, so its values
 * arrive through deserialization. Most string fields default to "", so a missing key reads as
 * empty text rather than null.
 */
package com.fenrivia.cable.data;

import com.google.gson.annotations.SerializedName;

public class UserData {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        /**
         * Gson reads memberNum into this field, or else uuid or counterfeitNum; if more than one
         * appears in the same object, the one processed last wins.
         */
        @SerializedName(value = "memberNum", alternate = {"uuid", "counterfeitNum"})
        private int uuid;
        @SerializedName(value = "nickname", alternate = "name")
        private String nickname = "";
        @SerializedName(value = "telephone", alternate = "phone")
        private String telephone = "";
        private String department = "";
        /**
         * Defaults to "0" rather than "", so a response without isSpecial reads as the string "0".
         */
        private String isSpecial = "0";
        private String realName = "";
        private String memberAddress = "";
        private String area = "";
        private String city = "";
        private String province = "";


        /**
         * Holds the current points balance read from totalResidualIntegral; the next two fields
         * hold points consumed and points obtained, each from its own key, with no check that the
         * three values reconcile.
         */
        @SerializedName("totalResidualIntegral")
        private int score_current;//我的积分余额
        @SerializedName("integralConmuseCount")
        private int score_count_pay;//消耗的积分数
        @SerializedName("integralObtainCount")
        private int score_count_get;//获得的积分数
        private int supId;


        public int getId() {
            return id;
        }

        public int getUuid() {
            return uuid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getIsSpecial() {
            return isSpecial;
        }

        public String getRealName() {
            return realName;
        }

        public String getMemberAddress() {
            return memberAddress;
        }

        public String getArea() {
            return area;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public int getScore_count_pay() {
            return score_count_pay;
        }

        public int getScore_count_get() {
            return score_count_get;
        }

        public int getScore_current() {
            return score_current;
        }

        public String getDepartment() {
            return department;
        }

        public int getSupId() {
            return supId;
        }
    }
}
