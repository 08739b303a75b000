/*
 * Holder for one prize record: record id, pid, user id and name, prize id and name, a register
 * value, a raw dateline and a formatted date string. Only the prize id, prize name and format_date
 * can be read back; the other fields are set-only.
 */
package com.cn.dalbevo.bean;

public class Home_yiy_zjjl_bean {
	private String id ;
	private String pid ;
	private String user_id ;
	private String user_name ;
	private String prize_id ;
	private String prize_name ;
	private String register ;
	/**
	 * Stored independently of format_date; neither one is computed from the other here.
	 */
	private String dateline ;
	private String format_date ;

	public void setId(String id) {
		this.id = id;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(String prize_id) {
		this.prize_id = prize_id;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}

	public void setRegister(String register) {
		this.register = register;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getFormat_date() {
		return format_date;
	}

	public void setFormat_date(String format_date) {
		this.format_date = format_date;
	}
}
