/*
 * Holds twelve settings nested in ProjectBean as wx: two int flags, isMp and payWap, and ten
 * strings covering the mp-prefixed ids, a home path, a name, a link, a merchant and a project.
 * Every accessor is a direct get or set of one field with no checks.
 */
package com.telririx.lib.bean;

public class WxBean {

    /**
     * isMp : 1
     * homePath : pages/index/index
     * payWap : 1
     */

    private int isMp;
    /**
     * The five mp-prefixed strings are independent; none is derived from another or from project
     * below.
     */
    private String mpId;
    private String mpAppId;
    private String mpName;
    private String mpProject;
    private String mpDesc;
    /**
     * homePath holds a slash-separated path such as the sample pages/index/index, kept exactly as
     * given.
     */
    private String homePath;
    /**
     * payWap, like isMp, is an int flag read by value; both are 1 in the sample and 0 when unset.
     */
    private int payWap;
    private String name;
    private String openlink;
    /**
     * This merchant is separate from AliBean's merchant; the caller decides which one applies, not
     * these beans.
     */
    private String merchant;
    /**
     * project is a plain string here; ApiAskService methods also take a project string, but
     * nothing in this class passes it on.
     */
    private String project;

    public int getIsMp() {
        return isMp;
    }

    public void setIsMp(int isMp) {
        this.isMp = isMp;
    }

    public String getMpId() {
        return mpId;
    }

    public void setMpId(String mpId) {
        this.mpId = mpId;
    }

    public String getMpAppId() {
        return mpAppId;
    }

    public void setMpAppId(String mpAppId) {
        this.mpAppId = mpAppId;
    }

    public String getMpName() {
        return mpName;
    }

    public void setMpName(String mpName) {
        this.mpName = mpName;
    }

    public String getMpProject() {
        return mpProject;
    }

    public void setMpProject(String mpProject) {
        this.mpProject = mpProject;
    }

    public String getMpDesc() {
        return mpDesc;
    }

    public void setMpDesc(String mpDesc) {
        this.mpDesc = mpDesc;
    }

    public String getHomePath() {
        return homePath;
    }

    public void setHomePath(String homePath) {
        this.homePath = homePath;
    }

    public String getOpenlink() {
        return openlink;
    }

    public void setOpenlink(String openlink) {
        this.openlink = openlink;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public int getPayWap() {
        return payWap;
    }

    public void setPayWap(int payWap) {
        this.payWap = payWap;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }
}
