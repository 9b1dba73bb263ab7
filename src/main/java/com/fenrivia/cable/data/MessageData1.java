/*
 * Holds a page of notices. Each row is a send time and a content string, both text as received.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /gpMessageInfo/getByUserType: notices.
 */
public class MessageData1 {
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
            private String sendTime;
            private String content;

            public String getSendTime() {
                return sendTime;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
