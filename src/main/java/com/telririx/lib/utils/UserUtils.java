/*
 * Keeps the token in one static field, null until assigned.
 */
package com.telririx.lib.utils;

/**
 * 当前登录用户的令牌，退出或注销时清空
 */
public class UserUtils {
    public static String token;
}
