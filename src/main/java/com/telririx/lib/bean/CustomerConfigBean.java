/*
 * Holds six customer-contact strings, nested in ProjectBean as customer; every accessor only
 * stores or returns its own field, so each is null until set.
 */
package com.telririx.lib.bean;

public class CustomerConfigBean {

    private String customerUrl;
    private String cmsgUrl;
    /**
     * The getter keeps the lower-case l, so the accessor to call is getCustomerlogoUrl, not
     * getCustomerLogoUrl.
     */
    private String customerlogoUrl;
    private String wxCorpId;
    /**
     * The wx-prefixed strings are independent of the plain ones; setting customerUrl does not fill
     * wxCustomerUrl.
     */
    private String wxCustomerUrl;
    private String wxSchemaUrl;

    public String getCustomerUrl() {
        return customerUrl;
    }

    public void setCustomerUrl(String customerUrl) {
        this.customerUrl = customerUrl;
    }

    public String getCmsgUrl() {
        return cmsgUrl;
    }

    public void setCmsgUrl(String cmsgUrl) {
        this.cmsgUrl = cmsgUrl;
    }

    public String getCustomerlogoUrl() {
        return customerlogoUrl;
    }

    public void setCustomerlogoUrl(String customerlogoUrl) {
        this.customerlogoUrl = customerlogoUrl;
    }

    public String getWxCorpId() {
        return wxCorpId;
    }

    public void setWxCorpId(String wxCorpId) {
        this.wxCorpId = wxCorpId;
    }

    public String getWxCustomerUrl() {
        return wxCustomerUrl;
    }

    public void setWxCustomerUrl(String wxCustomerUrl) {
        this.wxCustomerUrl = wxCustomerUrl;
    }

    public String getWxSchemaUrl() {
        return wxSchemaUrl;
    }

    public void setWxSchemaUrl(String wxSchemaUrl) {
        this.wxSchemaUrl = wxSchemaUrl;
    }
}
