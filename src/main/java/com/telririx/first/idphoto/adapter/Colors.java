/*
 * Holds a single color name that ColorAdapter shows as the text of each row.
 */
package com.telririx.first.idphoto.adapter;

/**
 * 颜色实体类，用于绑定显示
 *
 */
public class Colors {
    /**
     * 实体名称/颜色描述
     */
    private String name;

    /**
     * 构造函数
     */
    public Colors(String name) {
        this.name = name;
    }

    /**
     * 获取实体名称/颜色描述
     */
    public String getName() {
        return name;
    }
}
