/*
 * Holds one order as plain get and set pairs: its ids, number, type and status codes, courier
 * fields, and two nested parts for the order parameters and for the receiver with courier. Codes
 * are stored as raw ints with no checks, so any value the reply carries is kept, including ones
 * outside the documented sets. Primitive fields read as 0 when absent, and string and object
 * fields read as null.
 */
package com.telririx.lib.bean;

/**
 * An order from the backend: type 8 electronic photo, 9 print; status 0 unpaid, 1 paid, 2 cancelled.
 * no starts with T for a guest order and U for a user order; keyId is a string since ids overflow int.
 */
public class OrderInfoBean {

    /**
     * A primitive long, so an order without an id reads as 0.
     */
    private long id;
    private String no;
    private int type;
    private int status;
    private String keyId;
    /**
     * A raw int flag rather than a boolean; it reads as 0 when the reply omits it.
     */
    private int isMatting;
    /**
     * Kept as the reply's text; nothing here parses it into a time.
     */
    private String updateTime;
    /**
     * These courier fields sit beside the nested express object as separate values, and nothing
     * here keeps the two in step.
     */
    private String express_no;
    private int express_type;
    private OrderInfoParmesBean info;
    /**
     * Null when the reply carries no receiver block, so check it before reading its fields.
     */
    private ExpressInfoBean express;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public int getIsMatting() {
        return isMatting;
    }

    public void setIsMatting(int isMatting) {
        this.isMatting = isMatting;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getExpress_no() {
        return express_no;
    }

    public void setExpress_no(String express_no) {
        this.express_no = express_no;
    }

    public int getExpress_type() {
        return express_type;
    }

    public void setExpress_type(int express_type) {
        this.express_type = express_type;
    }

    public OrderInfoParmesBean getInfo() {
        return info;
    }

    public void setInfo(OrderInfoParmesBean info) {
        this.info = info;
    }

    public ExpressInfoBean getExpress() {
        return express;
    }

    public void setExpress(ExpressInfoBean express) {
        this.express = express;
    }

    /**
     * Receiver and courier of an order: addr is area + "&039" + details, eId the courier cloud id.
     */
    public static class ExpressInfoBean {

        private String name;
        private String mobile;
        /**
         * Nothing here splits this back into area and details; a reader has to split it on the
         * separator.
         */
        private String addr;
        private String no;
        /**
         * A primitive long, so a missing courier id reads as 0.
         */
        private long eId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getAddr() {
            return addr;
        }

        public void setAddr(String addr) {
            this.addr = addr;
        }

        public String getNo() {
            return no;
        }

        public void setNo(String no) {
            this.no = no;
        }

        public long geteId() {
            return eId;
        }

        public void seteId(long eId) {
            this.eId = eId;
        }
    }
}
