/*
 * Holder for one payment option: id, code, name, fee, an is_cod flag and a formatted fee. Only id,
 * code and name can be read back, and Jszx_dialog_adapter shows the name.
 */
package com.cn.dalbevo.bean;

public class Jszx_payment_list_bean {
	private String pay_id ;
	private String pay_code ;
	private String pay_name ;
	private String pay_fee ;
	/**
	 * Kept as a string flag and not parsed.
	 */
	private String is_cod ;
	private String format_pay_fee ;

	public String getPay_id() {
		return pay_id;
	}

	public void setPay_id(String pay_id) {
		this.pay_id = pay_id;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_name() {
		return pay_name;
	}

	public void setPay_name(String pay_name) {
		this.pay_name = pay_name;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}

	public void setIs_cod(String is_cod) {
		this.is_cod = is_cod;
	}

	public void setFormat_pay_fee(String format_pay_fee) {
		this.format_pay_fee = format_pay_fee;
	}
}
