package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpAgencyInform/getChildAccount: a dealer's child accounts.
 */
public class Data3 {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<UserListBean> userList;

        public List<UserListBean> getUserList() {
            return userList;
        }

        /**
         * A child account. The screen also makes empty ones as placeholders for free slots.
         */
        public static class UserListBean {
            private String enabled;
            private String account;
            private String createTime;
            private int id;

            public String getEnabled() {
                return enabled;
            }

            public String getAccount() {
                return account;
            }

            public String getCreateTime() {
                return createTime;
            }

            public int getId() {
                return id;
            }
        }
    }
}
