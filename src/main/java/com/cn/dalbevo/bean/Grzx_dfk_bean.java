/*
 * Serializable holder for one order. It holds the id, order number, time, status, total fee,
 * formatted shipping fee, subject and its goods as Grzx_goods_list items. Amounts and ids stay
 * strings as received; nothing here parses them.
 */
package com.cn.dalbevo.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Grzx_dfk_bean implements Serializable {
	private String order_id ;
	private String order_sn ;
	private String order_time ;
	private String order_status_id ;
	private String total_fee ;
	private String formated_shipping_fee ;
	private String subject ;
	/**
	 * Serialization of the order also serializes this list, which works because the setter stores
	 * an ArrayList and Grzx_goods_list is Serializable.
	 */
	private List<Grzx_goods_list> goods_list ;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public void setOrder_status_id(String order_status_id) {
		this.order_status_id = order_status_id;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getFormated_shipping_fee() {
		return formated_shipping_fee;
	}

	public void setFormated_shipping_fee(String formated_shipping_fee) {
		this.formated_shipping_fee = formated_shipping_fee;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public List<Grzx_goods_list> getGoods_list() {
		return goods_list;
	}

	/**
	 * Takes an ArrayList even though the getter returns List, so callers must pass an ArrayList.
	 */
	public void setGoods_list(ArrayList<Grzx_goods_list> goods_list) {
		this.goods_list = goods_list;
	}
}
