/*
 * URL schemes and endpoint addresses used across the app, held as string constants.
 */
package com.telririx.lib.config;

public class UrlConfig {
    public static final String ALIPAYS_SCHEME = "alipays://"; //支付宝
    /**
     * Unlike the other schemes, this prefix has no slashes, so the number follows the colon
     * directly.
     */
    public static final String TEL = "tel:";  //电话号码
    public static final String CUSTOMER = "customer://";//打开客服
    public static final String WXCUSTOMER = "wxcustomer://";//打开企业微信客服
    public static final String MARKET = "market://";//打开应用市场
    public static final String MQQWPA = "mqqwpa://"; //qq
    public static final String WEIXIN = "weixin://"; //微信
    /**
     * Begins with the WEIXIN value, so any link that starts with this prefix also starts with
     * WEIXIN.
     */
    public static final String WXBIZ = "weixin://biz/ww/kefu/"; //企业微信
    public static final String WX_CORP_ID = "YOUR_WX_CORP_ID"; //企业微信id
    /**
     * All three base addresses end with a slash, so a relative path can be appended without adding
     * one.
     */
    public static final String BASE_URL = "https://api.app-service.example/";
    public static final String IMG_BASE_URL = "http://img.app-images.example/";
    public static final String CONFIG_URL = "https://config.app-service.example/";
    public static final String CUSTOMER_MSG_URL = "http://m.app-site.example/m/cmsg.html";
    public static final String ABOUT_URL = "http://m.app-site.example/m/about-app.html"; //关于我们链接
    /**
     * Ends with an open query parameter, so any value appended to it becomes that parameter's
     * value.
     */
    public static final String USER_INFO_URL = "http://m.app-site.example/m/userinfo.html?userInfo="; //会员信息
    public static final String APP_LOGO_URL = "https://img.zcool.cn/community/01rbisodqjbedtlcncmwcb3432.png";
    public static final String CUSTOMER_LOGO_URL = "https://img.zcool.cn/community/01eb8261d7b46311013f01cd628716.jpg";
    public static final String CUSTOMER_URL = "http://m.app-site.example/m/customer.html";
    public static final String WX_CUSTOMER_URL = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";
    /**
     * Also ends with an open query parameter, which takes whatever link is appended after the
     * equals sign.
     */
    public static final String WX_H5_CUSTOMER_URL = "http://m.app-site.example/m/customer-wx.html?curl="; //企业微信链接
    public static final String OPENLINK_URL = "http://m.app-site.example/mp/miniprogram.html"; //openlink链接

}
