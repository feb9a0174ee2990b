package com.telririx.lib.config;

/**
 * Loading配置
 */
public class LoadingConfig {
    /**
     * 无loading
     */
    public static final int NOLOAD = 0;
    /**
     * 提交loading
     */
    public static final int SUBMITLOAD = 1;
    /**
     * 页面loading
     */
    public static final int PAGELOAD = 2;
    /**
     * 标题loading
     */
    public static final int SUBMITTITLELOAD = 3;
}
