package com.telririx.lib.config;

import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.UserBean;

public class UserConfig {
//会员信息类
    public static UserBean userBean ;
//在线客服
    public static final String WX="wx";
    public static final String QQ="qq";
//刷新msg Activity 标记
    public static BaseActivity topMsgActivity;
//微信code
    public static String wxCode;

    public static int wxErrCode; //微信sdk 错误编码

    /**
     * Boxed Boolean initialised to false; assigning null would make unboxing throw.
     */
    public static Boolean wxPay =false; //是否支付成功
}
