/*
 * Wraps one DataBean together with an int status and a boolean rel flag; the DataBean carries
 * wlph, wlid, wlModel, wlFormat, an int total and a list of RowsBean rows. Each RowsBean describes
 * one row with an id, several display strings, two int counters and its own wlModel and wlFormat.
 * Every string field with an initializer starts as "", so its getter returns "" until a setter
 * runs, while rows and the RowsBean display strings stay null until assigned. Nothing keeps total
 * in step with the size of rows.
 */
package com.fenrivia.cable.data;

import java.util.List;

public class Data7 {

    /**
     * Null until setData is called, so callers must check it before reading nested fields.
     */
    private DataBean data;
    private int status;
    private boolean rel;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public boolean isRel() {
        return rel;
    }

    public void setRel(boolean rel) {
        this.rel = rel;
    }

    public static class DataBean {
        /**
         * Unlike the wlph getters in Data6 and Data11, the getter here does not trim, and the ""
         * default means it returns "" rather than null when the value is unset.
         */
        private String wlph = "";
        private int total;
        private String wlid = "";
        /**
         * Has no default, so getRows returns null until setRows runs; the list is kept by
         * reference, so later changes to the caller's list show up here as well.
         */
        private List<RowsBean> rows;


        private String wlModel = "";
        private String wlFormat = "";

        public String getWlid() {
            return wlid;
        }

        public void setWlid(String wlid) {
            this.wlid = wlid;
        }

        public String getWlph() {
            return wlph;
        }

        public void setWlph(String wlph) {
            this.wlph = wlph;
        }


        public String getWlModel() {
            return wlModel;
        }

        public void setWlModel(String wlModel) {
            this.wlModel = wlModel;
        }

        public String getWlFormat() {
            return wlFormat;
        }

        public void setWlFormat(String wlFormat) {
            this.wlFormat = wlFormat;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }


        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * A single row record whose wlModel and wlFormat are separate from the parent DataBean's
         * fields, so setting them on DataBean leaves each row's values unchanged.
         */
        public static class RowsBean {
            private int id;
            private String topInform;
            private String customize;
            private String boxVlaue;
            private String showValue;
            private String showValueLeft;


            /**
             * Two int counters stored as given; nothing here checks that they are non-negative or
             * that one bounds the other.
             */
            private int verificationNum;
            private int sweepNum;

            private String wlModel = "";
            private String wlFormat = "";

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getVerificationNum() {
                return verificationNum;
            }

            public void setVerificationNum(int verificationNum) {
                this.verificationNum = verificationNum;
            }

            public int getSweepNum() {
                return sweepNum;
            }

            public void setSweepNum(int sweepNum) {
                this.sweepNum = sweepNum;
            }

            public String getShowValueLeft() {
                return showValueLeft;
            }

            public void setShowValueLeft(String showValueLeft) {
                this.showValueLeft = showValueLeft;
            }

            public String getShowValue() {
                return showValue;
            }

            public void setShowValue(String showValue) {
                this.showValue = showValue;
            }

            public String getBoxVlaue() {
                return boxVlaue;
            }

            public void setBoxVlaue(String boxVlaue) {
                this.boxVlaue = boxVlaue;
            }

            public String getCustomize() {
                return customize;
            }

            public void setCustomize(String customize) {
                this.customize = customize;
            }

            public String getTopInform() {
                return topInform;
            }

            public void setTopInform(String topInform) {
                this.topInform = topInform;
            }

            public String getWlModel() {
                return wlModel;
            }

            public void setWlModel(String wlModel) {
                this.wlModel = wlModel;
            }

            public String getWlFormat() {
                return wlFormat;
            }

            public void setWlFormat(String wlFormat) {
                this.wlFormat = wlFormat;
            }
        }
    }
}
