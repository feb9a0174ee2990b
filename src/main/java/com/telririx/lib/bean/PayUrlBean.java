/*
 * Carries a pay reply: the shared envelope plus one nested block of pay parameters, which hold
 * either an H5 cashier address or the fields of an app pay request. Every pay parameter is a
 * string, so any that is absent reads as null.
 */
package com.telririx.lib.bean;

/**
 * Reply of the pay request; stateCode 80024 means the order is already paid.
 */
public class PayUrlBean extends CommonBean {

    /**
     * Read this only after checking stateCode, since it stays null when the reply carries no pay
     * block.
     */
    private PayInfoBean data;

    public PayInfoBean getData() {
        return data;
    }

    public void setData(PayInfoBean data) {
        this.data = data;
    }

    /**
     * Pay parameters: h5_url for the H5 cashier, or the WeChat app pay request fields.
     */
    public static class PayInfoBean {

        private String h5_url;
        private String prepayid;
        private String partnerid;
        /**
         * Named packageValue because package is a Java keyword and cannot be a field name.
         */
        private String packageValue;
        private String noncestr;
        /**
         * Kept as a string, so it is passed on exactly as the reply gave it, with no number
         * conversion.
         */
        private String timestamp;
        private String sign;

        public String getH5_url() {
            return h5_url;
        }

        public void setH5_url(String h5_url) {
            this.h5_url = h5_url;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public void setPrepayid(String prepayid) {
            this.prepayid = prepayid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public void setPartnerid(String partnerid) {
            this.partnerid = partnerid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public void setPackageValue(String packageValue) {
            this.packageValue = packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public void setNoncestr(String noncestr) {
            this.noncestr = noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}
