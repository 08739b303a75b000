/*
 * Serializable holder for one goods line of an order: id, name, quantity, subtotal, formatted unit
 * price and image address, all strings. Being Serializable lets it travel inside a serialized
 * Grzx_dfk_bean.
 */
package com.cn.dalbevo.bean;

import java.io.Serializable;

public class Grzx_goods_list implements Serializable {
	private String goods_id ;
	private String name ;
	/**
	 * Quantity is kept as text, exactly as set.
	 */
	private String goods_number ;
	private String subtotal ;
	private String formated_shop_price ;
	private String img ;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public String getFormated_shop_price() {
		return formated_shop_price;
	}

	public void setFormated_shop_price(String formated_shop_price) {
		this.formated_shop_price = formated_shop_price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
