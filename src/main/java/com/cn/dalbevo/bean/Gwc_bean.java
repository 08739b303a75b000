/*
 * Plain mutable holder of six string fields, one double and one int, each with a getter and setter
 * that do no checking; unlike the category beans it is not Parcelable, so it cannot travel as a
 * parcelable Intent extra.
 */
package com.cn.dalbevo.bean;

public class Gwc_bean {
	private String bt ;
	private String nr;
	private String sjsj;
	/**
	 * js and tp2 are primitives, so unset they read as 0.0 and 0, while the string fields read as
	 * null.
	 */
	private double js;
	private String scj;
	private String tp;
	private String bj;
	private int tp2;

	public String getBt() {
		return bt;
	}

	public String getBj() {
		return bj;
	}

	public void setBj(String bj) {
		this.bj = bj;
	}

	public int getTp2() {
		return tp2;
	}

	public void setTp2(int tp2) {
		this.tp2 = tp2;
	}

	public String getTp() {
		return tp;
	}

	public void setTp(String tp) {
		this.tp = tp;
	}

	public void setBt(String bt) {
		this.bt = bt;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public String getSjsj() {
		return sjsj;
	}

	public void setSjsj(String sjsj) {
		this.sjsj = sjsj;
	}

	public String getScj() {
		return scj;
	}

	public void setScj(String scj) {
		this.scj = scj;
	}

	public double getJs() {
		return js;
	}

	public void setJs(double js) {
		this.js = js;
	}
}
