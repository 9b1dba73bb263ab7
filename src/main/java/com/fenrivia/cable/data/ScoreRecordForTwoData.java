/*
 * Holds the parsed reply of the second-level dealer point-gain query: the envelope's data object
 * wraps a list of rows, each with a name, an integral amount, a creation time and an id. There are
 * only getters, so nothing in this code sets the fields.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /secondIntegral/getScondIntegral: a second-level dealer's point gains.
 */
public class ScoreRecordForTwoData {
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
            private int consumeIntegral;
            /**
             * createTime stays the server's string as sent, and no date parsing happens here.
             */
            private String createTime;
            private int id;

            public String getName() {
                return name;
            }

            public int getConsumeIntegral() {
                return consumeIntegral;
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
