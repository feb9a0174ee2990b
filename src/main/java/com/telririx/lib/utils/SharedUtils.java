/*
 * Stores settings, cached server data and flags in one private SharedPreferences file, with a
 * setter and usually a getter per key. Every write goes through apply(), which updates the
 * in-memory values at once and writes to disk in the background, so a getter called right after a
 * setter already sees the new value. Getters return a per-key default when nothing is stored, and
 * JSON strings are stored as given and decoded only in getCityData.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.config.UrlConfig;
import com.zenmelin.base.util.StringUtils;

import java.util.List;

/**
 * 本地存储（SharedPreferences）；字符串没有保存时为空字符串，另有说明的除外
 */
public class SharedUtils {

    /**
     * File name for all keys below; changing it would make every stored value appear missing.
     */
    private static final String NAME = "idphoto_shared";

    /**
     * 在线客服（七鱼）页面地址的前缀，客服网页内只放行含此前缀的链接
     */
    private static final String QIYU_PREFIX = "qiyukf.com";

    /**
     * Android returns the same SharedPreferences instance for a given name within the process, so
     * calling this on every access does not reopen the file.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存字符串，null 表示删除
     */
    private static void putString(Context context, String key, String value) {
        // After a null write the key is gone, so the matching getter falls back to its default.
        sp(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    private static void putInt(Context context, String key, int value) {
        // Same apply() path as putString, for integer keys; their getters read 0 when absent.
        sp(context).edit().putInt(key, value).apply();
    }

    // 会员信息（UserBean 的 JSON），null 为退出登录；没有时为 null
    public static void setUserInfo(Context context, String userInfo) {
        putString(context, "userInfo", userInfo);
    }

    public static String getUserInfo(Context context) {
        // Default null rather than empty, so callers can tell a logged-out state from a stored
        // value.
        return getString(context, "userInfo", null);
    }

    // 是否已同意隐私协议
    public static void setAgreement(Context context, boolean agreement) {
        sp(context).edit().putBoolean("agreement", agreement).apply();
    }

    public static boolean getAgreement(Context context) {
        // False until stored, so a fresh install starts without agreement.
        return sp(context).getBoolean("agreement", false);
    }

    // 设备编号（未登录时的用户标识）
    public static void setPhotoID(Context context, String photoID) {
        putString(context, "photoID", photoID);
    }

    public static String getPhotoID(Context context) {
        // Empty string when no device number has been stored.
        return getString(context, "photoID", "");
    }

    // 接口地址，没有时为默认地址
    public static void setBaseUrl(Context context, String baseUrl) {
        putString(context, "baseUrl", baseUrl);
    }

    public static String getBaseUrl(Context context) {
        // Falls back to UrlConfig.BASE_URL; BaseFragment builds its request service from this
        // value in onCreate.
        return getString(context, "baseUrl", UrlConfig.BASE_URL);
    }

    // 备案号
    public static void setIcp(Context context, String icp) {
        putString(context, "icp", icp);
    }

    public static String getIcp(Context context) {
        return getString(context, "icp", "");
    }

    // 微信H5支付页面地址
    public static void setWxPayUrl(Context context, String wxPayUrl) {
        putString(context, "wxPayUrl", wxPayUrl);
    }

    public static String getWxPayUrl(Context context) {
        return getString(context, "wxPayUrl", "");
    }

    // 小程序原始id
    public static void setMpID(Context context, String mpID) {
        putString(context, "mpID", mpID);
    }

    public static String getMpID(Context context) {
        return getString(context, "mpID", "");
    }

    // 微信支付商户
    public static void setMerchant(Context context, String merchant) {
        putString(context, "merchant", merchant);
    }

    public static String getMerchant(Context context) {
        return getString(context, "merchant", "");
    }

    // 小程序appid
    public static void setMpAppId(Context context, String mpAppId) {
        putString(context, "mpAppId", mpAppId);
    }

    // 小程序名称
    public static void setMpName(Context context, String mpName) {
        putString(context, "mpName", mpName);
    }

    public static String getMpName(Context context) {
        return getString(context, "mpName", "");
    }

    // 小程序项目
    public static void setMpProject(Context context, String mpProject) {
        putString(context, "mpProject", mpProject);
    }

    // 小程序描述
    public static void setMpDesc(Context context, String mpDesc) {
        putString(context, "mpDesc", mpDesc);
    }

    public static String getMpDesc(Context context) {
        return getString(context, "mpDesc", "");
    }

    // 小程序首页路径
    public static void setHomePath(Context context, String homePath) {
        putString(context, "homePath", homePath);
    }

    public static String getHomePath(Context context) {
        return getString(context, "homePath", "");
    }

    // 小程序openlink
    public static void setOpenlink(Context context, String openlink) {
        putString(context, "openlink", openlink);
    }

    // 是否有小程序：1 有
    public static void setIsMp(Context context, int isMp) {
        putInt(context, "isMp", isMp);
    }

    public static int getIsMp(Context context) {
        // Absent means 0, which is not 1, so a fresh install counts as having none.
        return sp(context).getInt("isMp", 0);
    }

    // 微信支付方式：1 H5，其他 APP
    public static void setPayWap(Context context, int payWap) {
        putInt(context, "payWap", payWap);
    }

    public static int getPayWap(Context context) {
        // Absent means 0, so by the rule above the APP way is used until 1 is stored.
        return sp(context).getInt("payWap", 0);
    }

    // 支付宝商户
    public static void setAliMerchant(Context context, String aliMerchant) {
        putString(context, "aliMerchant", aliMerchant);
    }

    // 在线客服地址，没有时为默认地址
    public static void setCustomerUrl(Context context, String customerUrl) {
        putString(context, "customerUrl", customerUrl);
    }

    public static String getCustomerUrl(Context context) {
        return getString(context, "customerUrl", UrlConfig.CUSTOMER_URL);
    }

    // 客服消息地址
    public static void setCmsgUrl(Context context, String cmsgUrl) {
        putString(context, "cmsgUrl", cmsgUrl);
    }

    // 客服头像
    public static void setCustomerLogoUrl(Context context, String customerLogoUrl) {
        putString(context, "customerLogoUrl", customerLogoUrl);
    }

    // 企业微信id
    public static void setWxCorpId(Context context, String wxCorpId) {
        putString(context, "wxCorpId", wxCorpId);
    }

    // 企业微信客服地址，没有时为默认地址
    public static void setWxCustomerUrl(Context context, String wxCustomerUrl) {
        putString(context, "wxCustomerUrl", wxCustomerUrl);
    }

    public static String getWxCustomerUrl(Context context) {
        return getString(context, "wxCustomerUrl", UrlConfig.WX_CUSTOMER_URL);
    }

    public static String getQiyuPrefix(Context context) {
        // Returns the constant without reading storage, whatever context is passed.
        return QIYU_PREFIX;
    }

    // 未读消息数
    public static void setUnreadMsgNum(Context context, int num) {
        putInt(context, "unreadMsgNum", num);
    }

    // 多底色套餐基础价
    public static void setBaseMultiPrice(Context context, float price) {
        sp(context).edit().putFloat("baseMultiPrice", price).apply();
    }

    public static float getBaseMultiPrice(Context context) {
        // Stored as a float; reads 0 when no price has been saved.
        return sp(context).getFloat("baseMultiPrice", 0);
    }

    // 应用logo，没有时为默认地址
    public static void setAppLogoUrl(Context context, String appLogoUrl) {
        putString(context, "appLogoUrl", appLogoUrl);
    }

    public static String getAppLogoUrl(Context context) {
        return getString(context, "appLogoUrl", UrlConfig.APP_LOGO_URL);
    }

    // 版本号
    public static void setVersion(Context context, int version) {
        putInt(context, "version", version);
    }

    public static int getVersion(Context context) {
        // Reads 0 when no version has been saved.
        return sp(context).getInt("version", 0);
    }

    // 省市区数据（JSON），没有时为 null
    public static void setCityData(Context context, String cityData) {
        putString(context, "cityData", cityData);
    }

    public static List<List<AreaBean>> getCityData(Context context) {
        String cityData = getString(context, "cityData", null);
        // Both a missing key (null) and an empty string give null, so callers test only for null.
        if (StringUtils.isEmpty(cityData)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the nested generic type at run time; without it
        // Gson would build maps instead of AreaBean objects. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        return new Gson().fromJson(cityData, new TypeToken<List<List<AreaBean>>>() {
        }.getType());
    }

    // 收件地址（TakeAddrBean 的 JSON）
    public static void setTakeAddr(Context context, String takeAddr) {
        putString(context, "takeAddr", takeAddr);
    }

    public static String getTakeAddr(Context context) {
        return getString(context, "takeAddr", "");
    }

    // 云存储临时授权（AliOssStsTokenBean 的 JSON），按类型保存
    public static void setAliOssStsToken(Context context, String stsToken, String type) {
        // Each type gets its own key, so tokens for different types do not overwrite each other;
        // type photo uses key aliOssStsToken_photo, and a null type gives aliOssStsToken_null.
        putString(context, "aliOssStsToken_" + type, stsToken);
    }

    public static String getAliOssStsToken(Context context, String type) {
        // Empty string when no token was stored for that type.
        return getString(context, "aliOssStsToken_" + type, "");
    }

    // 证件照攻略（List<String> 的 JSON），没有时为 null
    public static void setStrategy(Context context, String strategy) {
        putString(context, "strategy", strategy);
    }

    public static String getStrategy(Context context) {
        // Default null, like getUserInfo, so absence differs from an empty list in JSON.
        return getString(context, "strategy", null);
    }

    // 权限说明是否已同意，key 为 file 或 camera
    public static void setPermission(Context context, String key, boolean agree) {
        // Stored under permission_ plus the key, for example permission_camera, apart from the
        // other boolean keys.
        sp(context).edit().putBoolean("permission_" + key, agree).apply();
    }

    public static boolean getPermission(Context context, String key) {
        // False until stored, so each explanation counts as not agreed on a fresh install.
        return sp(context).getBoolean("permission_" + key, false);
    }
}
