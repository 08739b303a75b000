/*
 * Serializable holder for one goods entry: goods id, name, market and shop prices, a rec_id and an
 * image address, all strings.
 */
package com.cn.dalbevo.bean;

import java.io.Serializable;

public class Grzx_spsc_bean implements Serializable {
	private String goods_id ;
	private String name ;
	private String market_price ;
	private String shop_price ;
	/**
	 * A separate key from goods_id; neither one is derived from the other here.
	 */
	private String rec_id ;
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

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
