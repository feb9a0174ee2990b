/*
 * Holds the record for one download segment: the thread number that handles it, its start and end
 * positions, the total file size, progress, source url, title, save path and a status text. It is
 * Serializable, so it can be passed or stored as a whole.
 */
package com.zenmelin.base.download;

import java.io.Serializable;

public class Downloadinfo implements Serializable {
	/**
	 * id
	 */
	public int _id = 0;
	
	/**
	 * 线程号
	 */
	public int thread_id = 1;

	/**
	 * 开始
	 */
	public int start_pos;

	/**
	 * 结束
	 */
	public int end_pos;

	/**
	 * 进度
	 */
	public int progess = 0;

	/**
	 * 文件大小
	 */
	public int fizesize = 0;

	/**
	 * 标题
	 */
	public String title = "";

	/**
	 * 下载地址
	 */
	public String url = "";

	/**
	 * 下载状态
	 */
	public String status = "下载中";

	/**
	 * 下载号
	 */
	public String id = "";
	
	/**
	 * 保存路径
	 */
	public String filepath = "";

	public Downloadinfo() {

	}

	/**
	 * 构造数据
	 */
	public Downloadinfo(int thread_id, int start_pos, int end_pos,
			int fizesize, String title, String id, String url,String filepath) {

		// This constructor sets every field except _id, progess and status, which keep their
		// defaults of 0, 0 and the initial status text.
		this.id = id;
		this.thread_id = thread_id;
		this.start_pos = start_pos;
		this.end_pos = end_pos;
		this.fizesize = fizesize;
		this.url = url;
		this.title = title;
		this.filepath = filepath;

	}

}
