/*
 * Holds the order lists of three record endpoints. Each row nests the order's id, time, seller and
 * buyer, together with loop, box and loose-loop counts. A field change therefore affects all three
 * lists.
 */
package com.fenrivia.cable.data;

import java.util.List;

/**
 * Reply of /ewmRelationInform/sellRecord, /receiveRecord and /memberRecord: orders.
 */
public class OutRecordData {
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
             * Nested object; it is null when the row has no "gpAgencyOrder" key.
             */
            private GpAgencyOrderBean gpAgencyOrder;
            /**
             * The three counts are separate fields from the reply; nothing here adds them up.
             */
            private int totalLoop;
            private int boxCount;
            private int loopCount;

            public GpAgencyOrderBean getGpAgencyOrder() {
                return gpAgencyOrder;
            }

            public int getTotalLoop() {
                return totalLoop;
            }

            public int getBoxCount() {
                return boxCount;
            }

            public int getLoopCount() {
                return loopCount;
            }

            public static class GpAgencyOrderBean {
                /**
                 * The order id is a String, unlike the int ids of the other replies.
                 */
                private String id;
                private String createTime;
                private String sellerName;
                private String buyerName;

                public String getId() {
                    return id;
                }

                public String getCreateTime() {
                    return createTime;
                }

                public String getSellerName() {
                    return sellerName;
                }

                public String getBuyerName() {
                    return buyerName;
                }
            }
        }
    }
}
