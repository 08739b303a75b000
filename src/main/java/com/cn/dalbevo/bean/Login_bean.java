/*
 * Holder for the sid and uid strings; they are only set, never read back here.
 */
package com.cn.dalbevo.bean;

public class Login_bean {
	private String sid ;
	private String uid ;

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
