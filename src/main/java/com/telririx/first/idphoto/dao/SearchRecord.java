/*
 * Plain data holder for one search-history row; SearchRecordDao moves id, keyWord, type and
 * createTime to and from the search_record columns.
 */
package com.telririx.first.idphoto.dao;

/**
 * One keyword searched for, kept per search type; createTime orders the records.
 */
public class SearchRecord {
    /**
     * Null until the record is inserted, when SearchRecordDao copies the new row id in through
     * setId.
     */
    private Long id;
    private String keyWord;
    /**
     * Primitive, so it is 0 after the no-argument constructor and never null, as its NOT NULL
     * column requires.
     */
    private int type;
    private Long createTime;

    public SearchRecord(Long id, String keyWord, int type, Long createTime) {
        this.id = id;
        this.keyWord = keyWord;
        this.type = type;
        this.createTime = createTime;
    }

    public SearchRecord() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

}
