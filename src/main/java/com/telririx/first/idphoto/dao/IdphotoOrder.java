package com.telririx.first.idphoto.dao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * One local order: type 8 is an electronic photo, 9 a print; status 0 unpaid, 1 paid, 2 cancelled.
 * stype is the source of the photo and keyId the spec's cloud id (0 = the original photo). Its
 * info rows are read through the session that loaded it.
 */
public class IdphotoOrder {
    private Long id;
    private String no;
    private Integer type;
    private Integer comType;
    /**
     * stype, status, isMatting and express_type are primitives. They are never null, default to 0,
     * and map to NOT NULL columns, so a new order starts with status 0.
     */
    private int stype;
    private int status;
    private Long keyId;
    /**
     * total is a float. It is bound as a double and read back with getFloat, so only float
     * precision survives a round trip.
     */
    private float total;
    private int isMatting;
    private String exImgUrl;
    private String express_no;
    private int express_type;
    private Long createTime;
    private Long cloudUpdateTime;
    private Long cloudId;
    // The info rows, loaded on first use; daoSession is set when a DAO loads or inserts the order.
    private List<IdphotoOrderInfo> orderInfos;
    /**
     * transient, so serialising an order leaves the session out.
     */
    private transient DaoSession daoSession;

    public IdphotoOrder(Long id, String no, Integer type, Integer comType, int stype, int status,
            Long keyId, float total, int isMatting, String exImgUrl, String express_no,
            int express_type, Long createTime, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.no = no;
        this.type = type;
        this.comType = comType;
        this.stype = stype;
        this.status = status;
        this.keyId = keyId;
        this.total = total;
        this.isMatting = isMatting;
        this.exImgUrl = exImgUrl;
        this.express_no = express_no;
        this.express_type = express_type;
        this.createTime = createTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    public IdphotoOrder() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getComType() {
        return comType;
    }

    public void setComType(Integer comType) {
        this.comType = comType;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Long getKeyId() {
        return keyId;
    }

    public void setKeyId(Long keyId) {
        this.keyId = keyId;
    }

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public int getIsMatting() {
        return isMatting;
    }

    public void setIsMatting(int isMatting) {
        this.isMatting = isMatting;
    }

    public String getExImgUrl() {
        return exImgUrl;
    }

    public void setExImgUrl(String exImgUrl) {
        this.exImgUrl = exImgUrl;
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

    /**
     * Lists the info rows of this order (joined on its local id), queried once and then kept.
     */
    public List<IdphotoOrderInfo> getOrderInfos() {
        if (orderInfos == null) {
            // An order built with new that was never loaded or inserted through a DAO has no
            // session and throws here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock so a slow read blocks no other thread. If two
            // threads race, the list stored first is kept.
            List<IdphotoOrderInfo> orderInfosNew =
                    daoSession.getIdphotoOrderInfoDao()._queryIdphotoOrder_OrderInfos(id);
            synchronized (this) {
                // This is checked again under the lock so that a list another thread has already
                // stored is not replaced.
                if (orderInfos == null) {
                    orderInfos = orderInfosNew;
                }
            }
        }
        // The same list object is returned on every call. Adding to or removing from it writes
        // nothing to the database.
        return orderInfos;
    }

    /** Called by IdphotoOrderDao when the order is attached to a session. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

}
