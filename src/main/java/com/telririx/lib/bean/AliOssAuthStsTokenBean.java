package com.telririx.lib.bean;

/**
 * Reply of the storage token request.
 */
public class AliOssAuthStsTokenBean extends CommonBean {

    private StsTokensBean data;

    public StsTokensBean getData() {
        return data;
    }

    public void setData(StsTokensBean data) {
        this.data = data;
    }

    /**
     * The storage tokens by bucket type; the app asks for the img bucket.
     */
    public static class StsTokensBean {

        /**
         * Gson maps the JSON key by field name, so renaming this field stops the img token from
         * being read.
         */
        private AliOssStsTokenBean img;

        public AliOssStsTokenBean getImg() {
            return img;
        }

        public void setImg(AliOssStsTokenBean img) {
            this.img = img;
        }
    }
}
