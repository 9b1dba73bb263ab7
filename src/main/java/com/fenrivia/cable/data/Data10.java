/*
 * Holds the single "data" object of a points reply shared by two endpoints, so any field change
 * affects both. With Gson, an absent key leaves an int at 0 and a string null.
 */
package com.fenrivia.cable.data;

/**
 * Reply of /gpIntegralConsume/getMemberIntegralByAgency and /secondIntegral/integralSelect.
 */
public class Data10 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private int integralDetails;
        private String nickname;

        public int getId() {
            return id;
        }

        public int getIntegralDetails() {
            return integralDetails;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
