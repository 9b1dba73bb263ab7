/*
 * Holds one dealer profile: name, number, phone, clerk, three area names and an address, read
 * through getters only. With Gson, an absent key leaves a string null or an int 0.
 */
package com.fenrivia.cable.data;

/**
 * Reply of /gpAgencyInform/getById: a dealer's profile.
 */
public class Data4 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private int uuid;
        private String phone;
        private String clerkname;
        /**
         * The three area levels are separate fields; any joined address has to be built by whoever
         * reads them.
         */
        private String areaOneName;
        private String areaTwoName;
        private String areaThreeName;
        private String address;

        public String getName() {
            return name;
        }

        public int getUuid() {
            return uuid;
        }

        public String getPhone() {
            return phone;
        }

        public String getClerkname() {
            return clerkname;
        }

        public String getAreaOneName() {
            return areaOneName;
        }

        public String getAreaTwoName() {
            return areaTwoName;
        }

        public String getAreaThreeName() {
            return areaThreeName;
        }

        public String getAddress() {
            return address;
        }
    }
}
