/*
 * Holder for one shipping option: id, code, name, insure, support_cod, raw and formatted shipping
 * fee, free_money and a formatted insure value. Only the id, name and formatted fee can be read
 * back, and every field is a string.
 */
package com.cn.dalbevo.bean;

public class Jszx_shipping_list_bean {
	private String shipping_id ;
	private String shipping_code ;
	private String shipping_name ;
	private String insure ;
	private String support_cod ;
	/**
	 * Stored apart from shipping_fee, so each one must be set on its own.
	 */
	private String format_shipping_fee ;
	private String shipping_fee ;
	private String free_money ;
	private String insure_formated ;

	public String getShipping_id() {
		return shipping_id;
	}

	public void setShipping_id(String shipping_id) {
		this.shipping_id = shipping_id;
	}

	public void setShipping_code(String shipping_code) {
		this.shipping_code = shipping_code;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public void setInsure(String insure) {
		this.insure = insure;
	}

	public void setSupport_cod(String support_cod) {
		this.support_cod = support_cod;
	}

	public String getFormat_shipping_fee() {
		return format_shipping_fee;
	}

	public void setFormat_shipping_fee(String format_shipping_fee) {
		this.format_shipping_fee = format_shipping_fee;
	}

	public void setShipping_fee(String shipping_fee) {
		this.shipping_fee = shipping_fee;
	}

	public void setFree_money(String free_money) {
		this.free_money = free_money;
	}

	public void setInsure_formated(String insure_formated) {
		this.insure_formated = insure_formated;
	}
}
