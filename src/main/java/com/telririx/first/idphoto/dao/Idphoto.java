/*
 * Holds one row of ID-photo spec data in nineteen fields, with a getter and setter each and no
 * logic of its own. Every field is an object type, and so may be null when a value is absent,
 * except price, which is a primitive float. The full constructor takes the fields in declaration
 * order; the empty one leaves the object blank for setters to fill.
 */
package com.telririx.first.idphoto.dao;

/**
 * One ID-photo spec from the cloud list: its name, pixel and print sizes, dpi, price, background
 * colours (comma-separated colour cloud ids), file limits and the cloud id of its print spec. A row
 * with a recTime above 0 shows in the home list.
 */
public class Idphoto {
    private Long id;
    private String name;
    private Integer mWidth;
    private Integer mHeight;
    private Integer pWidth;
    private Integer pHeight;
    private Integer dpi;
    /**
     * price cannot be null and defaults to 0.0f; as a binary float, a value such as 19.9f is held
     * as about 19.8999996, so sums of prices should be rounded before display or comparison.
     */
    private float price;
    private Integer ephoto;
    private Integer typesetting;
    private String bgColor;
    private String fileSize;
    private String fileFormat;
    /**
     * isPrint is an Integer: compare it with equals or after unboxing, since == compares
     * references, and unboxing a null throws NullPointerException.
     */
    private Integer isPrint;
    private Integer pId;
    private Long createTime;
    /**
     * The above-0 test on recTime unboxes it, so a row whose recTime is null must be checked for
     * null first or the test throws.
     */
    private Long recTime;
    private Long cloudUpdateTime;
    private Long cloudId;

    /**
     * Arguments are assigned one to one with no checks, so a caller must pass them in field order;
     * swapping two of the same type, such as mWidth and mHeight, compiles and goes unnoticed.
     */
    public Idphoto(Long id, String name, Integer mWidth, Integer mHeight, Integer pWidth,
            Integer pHeight, Integer dpi, float price, Integer ephoto, Integer typesetting,
            String bgColor, String fileSize, String fileFormat, Integer isPrint, Integer pId,
            Long createTime, Long recTime, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.name = name;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.pWidth = pWidth;
        this.pHeight = pHeight;
        this.dpi = dpi;
        this.price = price;
        this.ephoto = ephoto;
        this.typesetting = typesetting;
        this.bgColor = bgColor;
        this.fileSize = fileSize;
        this.fileFormat = fileFormat;
        this.isPrint = isPrint;
        this.pId = pId;
        this.createTime = createTime;
        this.recTime = recTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    /**
     * Every object field starts as null and price as 0.0f.
     */
    public Idphoto() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMWidth() {
        return mWidth;
    }

    public void setMWidth(Integer mWidth) {
        this.mWidth = mWidth;
    }

    public Integer getMHeight() {
        return mHeight;
    }

    public void setMHeight(Integer mHeight) {
        this.mHeight = mHeight;
    }

    public Integer getPWidth() {
        return pWidth;
    }

    public void setPWidth(Integer pWidth) {
        this.pWidth = pWidth;
    }

    public Integer getPHeight() {
        return pHeight;
    }

    public void setPHeight(Integer pHeight) {
        this.pHeight = pHeight;
    }

    public Integer getDpi() {
        return dpi;
    }

    public void setDpi(Integer dpi) {
        this.dpi = dpi;
    }

    /**
     * Returns 0.0f, never null, when no price was set.
     */
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public Integer getEphoto() {
        return ephoto;
    }

    public void setEphoto(Integer ephoto) {
        this.ephoto = ephoto;
    }

    public Integer getTypesetting() {
        return typesetting;
    }

    public void setTypesetting(Integer typesetting) {
        this.typesetting = typesetting;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public Integer getIsPrint() {
        return isPrint;
    }

    public void setIsPrint(Integer isPrint) {
        this.isPrint = isPrint;
    }

    public Integer getPId() {
        return pId;
    }

    public void setPId(Integer pId) {
        this.pId = pId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getRecTime() {
        return recTime;
    }

    public void setRecTime(Long recTime) {
        this.recTime = recTime;
    }

    public Long getCloudUpdateTime() {
        return cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
