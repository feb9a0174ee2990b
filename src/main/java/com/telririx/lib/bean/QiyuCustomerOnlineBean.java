package com.telririx.lib.bean;

import java.util.List;

/**
 * Reply of the customer service online check.
 */
public class QiyuCustomerOnlineBean extends CommonBean {

    /**
     * Stays null when the reply has no data field, so check before use.
     */
    private OnlineBean data;

    public OnlineBean getData() {
        return data;
    }

    public void setData(OnlineBean data) {
        this.data = data;
    }

    /**
     * Online state of the customer service: code 200 or message success, list of agents.
     */
    public static class OnlineBean {

        /**
         * code and message are the inner result, separate from the envelope's stateCode.
         */
        private int code;
        private String message;
        /**
         * Null or empty means there is no agent to count as online.
         */
        private List<QiyuCustomerBean> list;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public List<QiyuCustomerBean> getList() {
            return list;
        }

        public void setList(List<QiyuCustomerBean> list) {
            this.list = list;
        }
    }
}
