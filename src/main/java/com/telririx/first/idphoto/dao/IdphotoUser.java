/*
 * Data holder for one row of the idphoto_user table. Every field is boxed, so any of them can be
 * null and stored as NULL. IdphotoUserDao.readEntity fills the full constructor in column order
 * and sets the id after insert.
 */
package com.telririx.first.idphoto.dao;

/**
 * One account that has signed in on this device, found again by its unionid.
 */
public class IdphotoUser {
    /**
     * Null until inserted; the DAO treats a non-null id as having a key.
     */
    private Long id;
    private Integer userType;
    private String nickname;
    private Long imgPosition;
    private String imgUrl;
    private String unionid;

    /**
     * Parameter order must match column order 0 to 5 as readEntity passes it.
     */
    public IdphotoUser(Long id, Integer userType, String nickname, Long imgPosition, String imgUrl,
            String unionid) {
        this.id = id;
        this.userType = userType;
        this.nickname = nickname;
        this.imgPosition = imgPosition;
        this.imgUrl = imgUrl;
        this.unionid = unionid;
    }

    /**
     * Leaves every field null.
     */
    public IdphotoUser() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getImgPosition() {
        return imgPosition;
    }

    public void setImgPosition(Long imgPosition) {
        this.imgPosition = imgPosition;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

}
