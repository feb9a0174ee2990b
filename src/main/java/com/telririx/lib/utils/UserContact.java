/*
 * Holds shared runtime values in static fields, only in memory for the life of the process;
 * nothing in this class reads or writes storage.
 */
package com.telririx.lib.utils;

import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.ProjectBean;
import com.telririx.lib.bean.UserBean;

import java.util.List;

/**
 * 运行期间共享的数据
 */
public class UserContact {
    // 当前登录用户，未登录为 null
    public static UserBean userBean;
    // 项目配置
    public static ProjectBean projectBean;
    // 应用版本名和版本号
    public static String appVer;
    public static int verCode;
    // 证件照攻略
    public static List<String> listStrategys;
    // 省、市、区
    public static List<AreaBean> listProvinces;
    public static List<AreaBean> listCitys;
    public static List<AreaBean> listAreas;
}
