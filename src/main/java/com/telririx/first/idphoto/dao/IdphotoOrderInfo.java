/*
 * Plain data holder for one row of the idphoto_order_info table. It is filled either through
 * setters or all at once through the full constructor, which IdphotoOrderInfoDao.readEntity calls
 * with the columns in table order. Boxed fields may be null, and the DAO then leaves their columns
 * NULL. The four primitive fields always carry a value and map to NOT NULL columns. The id stays
 * null until the DAO inserts the row and writes the generated row id back.
 */
package com.telririx.first.idphoto.dao;

/**
 * One line of a local order (orderId is the local IdphotoOrder id): the photo's file name, the
 * number of sheets, the colour and spec cloud ids, and for print orders the receiver's name, mobile
 * and address ("area&039details").
 */
public class IdphotoOrderInfo {
    /**
     * Null until the first insert, which lets SQLite assign the key; the DAO's hasKey tests
     * exactly this null.
     */
    private Long id;
    /**
     * Links the row to its order; _queryIdphotoOrder_OrderInfos in the DAO selects rows by
     * equality on this column.
     */
    private Long orderId;
    /**
     * Together with comType and num this is a primitive int, so it is 0 after the no-arg
     * constructor and can never be stored as NULL.
     */
    private int type;
    private int comType;
    private int num;
    private String idphotoName;
    private Long keyId;
    /**
     * Primitive long backed by a NOT NULL column, unlike keyId and cloudId, which are boxed and
     * may be absent.
     */
    private long cloudColorId;
    private String name;
    private String mobile;
    private String addr;
    private Long createTime;
    private Long cloudUpdateTime;
    private Long cloudId;

    /**
     * Argument order must match column order 0 to 13, because readEntity passes cursor values
     * positionally; swapping two same-typed parameters would silently swap their data.
     */
    public IdphotoOrderInfo(Long id, Long orderId, int type, int comType, int num,
            String idphotoName, Long keyId, long cloudColorId, String name, String mobile,
            String addr, Long createTime, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.orderId = orderId;
        this.type = type;
        this.comType = comType;
        this.num = num;
        this.idphotoName = idphotoName;
        this.keyId = keyId;
        this.cloudColorId = cloudColorId;
        this.name = name;
        this.mobile = mobile;
        this.addr = addr;
        this.createTime = createTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    /**
     * Leaves every boxed field null and every primitive at 0.
     */
    public IdphotoOrderInfo() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getComType() {
        return comType;
    }

    public void setComType(int comType) {
        this.comType = comType;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getIdphotoName() {
        return idphotoName;
    }

    public void setIdphotoName(String idphotoName) {
        this.idphotoName = idphotoName;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public long getCloudColorId() {
        return cloudColorId;
    }

    public void setCloudColorId(long cloudColorId) {
        this.cloudColorId = cloudColorId;
    }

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

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCloudUpdateTime() {
        return cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
