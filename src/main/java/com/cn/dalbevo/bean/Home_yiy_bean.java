/*
 * Mutable holder of four string fields (status, level name, prize name and message) with plain
 * getters and setters; every field is null until it is set.
 */
package com.cn.dalbevo.bean;

public class Home_yiy_bean {
	private String status ;
	private String level_name ;
	private String prize_name ;
	private String msg ;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLevel_name() {
		return level_name;
	}

	public void setLevel_name(String level_name) {
		this.level_name = level_name;
	}

	public String getPrize_name() {
		return prize_name;
	}

	public void setPrize_name(String prize_name) {
		this.prize_name = prize_name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
