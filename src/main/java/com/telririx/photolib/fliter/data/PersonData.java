/*
 * Holds a rectangle as four floats behind plain getters and setters; nothing checks or limits the
 * values.
 */
package com.telririx.photolib.fliter.data;

/**
 * 人像区域（像素）
 */
public class PersonData {

    /**
     * Every field starts at 0, so a fresh instance is an empty rectangle at the origin.
     */
    private float x;
    private float y;
    private float width;
    private float height;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
