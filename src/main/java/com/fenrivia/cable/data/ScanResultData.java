/*
 * Wraps a single DataBean with an int status and a boolean rel flag, the same outer shape as
 * Data7. The DataBean holds twenty fields: strings such as batch, bachNum, wlNum, wlModel,
 * wlFormat, productName, khName and three ending in JobNo, plus the ints id, actLength,
 * creditCount and sweepNum. Every accessor passes values straight through with no trimming,
 * validation or defaults, so unset strings read as null and unset ints read as 0.
 */
package com.fenrivia.cable.data;

public class ScanResultData {

    private int status;
    /**
     * Null until setData runs, since no default object is created, so callers must check it before
     * reading nested fields.
     */
    private DataBean data;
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
        private int id;
        /**
         * batch and bachNum are separate fields with no code linking them, so setting one leaves
         * the other unchanged.
         */
        private String batch;
        /**
         * Unlike the same fields in Data6 and Data7, wlFormat and wlModel here have no "" default,
         * so they read as null when they were never set.
         */
        private String wlFormat;
        private String wlNum;
        private String wlModel;

        /**
         * telephoneType, type and userType are free strings, and no set of allowed values is
         * enforced.
         */
        private String telephoneType;
        private String type;
        /**
         * Stored as an int, so a length with a fractional part cannot be held here; the value
         * passes through unchanged.
         */
        private int actLength;

        private String userType;
        /**
         * creditCount and sweepNum are plain ints with no bounds check, and 0 looks the same as a
         * value that was never set.
         */
        private int creditCount;
        private String sothThdid;
        private String khName;
        private String sothSjrq;
        private int sweepNum;
        /**
         * Kept as a raw String and never parsed, so its format is whatever the setter received.
         */
        private String createTime;
        /**
         * The three fields ending in JobNo are independent strings, and nothing here requires any
         * of them to be present.
         */
        private String inspectorJobNo;
        private String circleJobNo;
        private String extruderJobNo;
        private String bachNum;
        private String productName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getWlNum() {
            return wlNum;
        }

        public void setWlNum(String wlNum) {
            this.wlNum = wlNum;
        }

        public String getBatch() {
            return batch;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getWlFormat() {
            return wlFormat;
        }

        public void setWlFormat(String wlFormat) {
            this.wlFormat = wlFormat;
        }

        public String getBachNum() {
            return bachNum;
        }

        public void setBachNum(String bachNum) {
            this.bachNum = bachNum;
        }

        public String getExtruderJobNo() {
            return extruderJobNo;
        }

        public void setExtruderJobNo(String extruderJobNo) {
            this.extruderJobNo = extruderJobNo;
        }

        public String getCircleJobNo() {
            return circleJobNo;
        }

        public void setCircleJobNo(String circleJobNo) {
            this.circleJobNo = circleJobNo;
        }

        public String getInspectorJobNo() {
            return inspectorJobNo;
        }

        public void setInspectorJobNo(String inspectorJobNo) {
            this.inspectorJobNo = inspectorJobNo;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getWlModel() {
            return wlModel;
        }

        public void setWlModel(String wlModel) {
            this.wlModel = wlModel;
        }

        public int getSweepNum() {
            return sweepNum;
        }

        public void setSweepNum(int sweepNum) {
            this.sweepNum = sweepNum;
        }

        public String getSothSjrq() {
            return sothSjrq;
        }

        public void setSothSjrq(String sothSjrq) {
            this.sothSjrq = sothSjrq;
        }

        public String getKhName() {
            return khName;
        }

        public void setKhName(String khName) {
            this.khName = khName;
        }

        public String getSothThdid() {
            return sothThdid;
        }

        public void setSothThdid(String sothThdid) {
            this.sothThdid = sothThdid;
        }

        public int getCreditCount() {
            return creditCount;
        }

        public void setCreditCount(int creditCount) {
            this.creditCount = creditCount;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getTelephoneType() {
            return telephoneType;
        }

        public void setTelephoneType(String telephoneType) {
            this.telephoneType = telephoneType;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getActLength() {
            return actLength;
        }

        public void setActLength(int actLength) {
            this.actLength = actLength;
        }
    }
}
