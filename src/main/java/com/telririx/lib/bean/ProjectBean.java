/*
 * Aggregates the project configuration: one nested bean per area (base URLs, icps, version, wx,
 * ali, link, customer, idphoto), plus forced-update and repair-notice fields. Nested members stay
 * null until set, so each getter result needs a null check before chaining, as in
 * getWx().getMerchant().
 */
package com.telririx.lib.bean;

public class ProjectBean {

    private BaseUrlBean baseUrls;
    private IcpsBean icps;
    private VersionBean version;
    private WxBean wx;
    private AliBean ali;
    private LinkBean link;
    private CustomerConfigBean customer;
    private IdphotoConfigBean idphoto;
    // 是否强制更新
    private int mustUp;
    /**
     * upDesc is the text that goes with the mustUp flag above; it has no default and stays null if
     * unset.
     */
    private String upDesc;

    // 异常提示：1、提示 0、不提示
    private int repair;
    // 异常描述
    private String repairDesc;
    /**
     * repairTime is free text that is never parsed; like repairDesc, it goes with the repair flag.
     */
    private String repairTime;

    public BaseUrlBean getBaseUrls() {
        return baseUrls;
    }

    public void setBaseUrls(BaseUrlBean baseUrls) {
        this.baseUrls = baseUrls;
    }

    public IcpsBean getIcps() {
        return icps;
    }

    public void setIcps(IcpsBean icps) {
        this.icps = icps;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public WxBean getWx() {
        return wx;
    }

    public void setWx(WxBean wx) {
        this.wx = wx;
    }

    public AliBean getAli() {
        return ali;
    }

    public void setAli(AliBean ali) {
        this.ali = ali;
    }

    public CustomerConfigBean getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerConfigBean customer) {
        this.customer = customer;
    }

    public LinkBean getLink() {
        return link;
    }

    public void setLink(LinkBean link) {
        this.link = link;
    }

    public IdphotoConfigBean getIdphoto() {
        return idphoto;
    }

    public void setIdphoto(IdphotoConfigBean idphoto) {
        this.idphoto = idphoto;
    }

    /**
     * mustUp is an int rather than a boolean, so callers compare it to a number; an unset value
     * reads 0.
     */
    public int getMustUp() {
        return mustUp;
    }

    public void setMustUp(int mustUp) {
        this.mustUp = mustUp;
    }

    public String getUpDesc() {
        return upDesc;
    }

    public void setUpDesc(String upDesc) {
        this.upDesc = upDesc;
    }

    /**
     * Under the rule on the field, 1 shows the notice and 0 does not; an unset value reads 0,
     * meaning no notice, and any other value is not handled here.
     */
    public int getRepair() {
        return repair;
    }

    public void setRepair(int repair) {
        this.repair = repair;
    }

    public String getRepairDesc() {
        return repairDesc;
    }

    public void setRepairDesc(String repairDesc) {
        this.repairDesc = repairDesc;
    }

    public String getRepairTime() {
        return repairTime;
    }

    public void setRepairTime(String repairTime) {
        this.repairTime = repairTime;
    }
}
