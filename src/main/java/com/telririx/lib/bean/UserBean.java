/*
 * Holds the signed-in user, with token, profile and binding, as plain get and set pairs and two
 * nested parts. isQuit lets a stored user stay in the preferences while marked as signed out, so a
 * stored copy alone does not mean a user is signed in. All fields are set without checks.
 */
package com.telririx.lib.bean;

/**
 * The current user; kept as JSON in the preferences, where isQuit marks a signed-out user.
 * status 0 means the account is banned.
 */
public class UserBean {

    private String unionid;
    /**
     * The login token; it stays null when the stored user has none.
     */
    private String token;
    private String nickname;
    /**
     * A primitive int, so an absent status reads as 0, which is the same value that marks a banned
     * account.
     */
    private int status;
    private int userType;
    private UserInfoBean userInfo;
    private UserBindingBean userBinding;
    /**
     * False by default, so a newly built user counts as not signed out.
     */
    private boolean isQuit;

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * May return null when the stored JSON has no userInfo block, so check it before reading
     * imgUrl.
     */
    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * May return null when no binding was stored, so check it before reading mobile.
     */
    public UserBindingBean getUserBinding() {
        return userBinding;
    }

    public void setUserBinding(UserBindingBean userBinding) {
        this.userBinding = userBinding;
    }

    public boolean isQuit() {
        return isQuit;
    }

    public void setQuit(boolean isQuit) {
        this.isQuit = isQuit;
    }

    /**
     * Profile of the user: the avatar address.
     */
    public static class UserInfoBean {

        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }

    /**
     * Binding of the user: the bound mobile.
     */
    public static class UserBindingBean {

        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
