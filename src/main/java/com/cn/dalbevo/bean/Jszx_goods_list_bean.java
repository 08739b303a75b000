/*
 * Holder for one checkout goods line. It holds record, user and goods ids, goods name, sn and
 * number, market and goods prices with their formatted forms, a subtotal and its formatted form,
 * the is_real, is_shipping and is_gift flags, and a parent_id. Every field is a string. Only
 * goods_name has a getter.
 */
package com.cn.dalbevo.bean;

public class Jszx_goods_list_bean {
	private String rec_id ;
	private String user_id ;
	private String goods_id ;
	private String goods_name ;
	private String goods_sn ;
	private String goods_number ;
	private String market_price ;
	private String goods_price ;
	/**
	 * Flags are stored as the raw strings given and are not converted to booleans.
	 */
	private String is_real ;
	private String is_shipping ;
	private String subtotal ;
	/**
	 * The formatted prices are separate strings from the raw ones; setting market_price leaves
	 * formated_market_price unchanged.
	 */
	private String formated_market_price ;
	private String formated_goods_price ;
	private String formated_subtotal ;
	private String parent_id ;
	private String is_gift ;

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public void setGoods_sn(String goods_sn) {
		this.goods_sn = goods_sn;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public void setIs_real(String is_real) {
		this.is_real = is_real;
	}

	public void setIs_shipping(String is_shipping) {
		this.is_shipping = is_shipping;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public void setFormated_market_price(String formated_market_price) {
		this.formated_market_price = formated_market_price;
	}

	public void setFormated_goods_price(String formated_goods_price) {
		this.formated_goods_price = formated_goods_price;
	}

	public void setFormated_subtotal(String formated_subtotal) {
		this.formated_subtotal = formated_subtotal;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public void setIs_gift(String is_gift) {
		this.is_gift = is_gift;
	}
}
