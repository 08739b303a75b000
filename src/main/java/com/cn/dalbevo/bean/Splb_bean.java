/*
 * Parcelable holder for one goods entry: id, name, market, shop and promote prices, and an image
 * address. The six strings go into the Parcel in writeToParcel and come back in the same order in
 * the protected constructor. CREATOR rebuilds an instance from that Parcel.
 */
package com.cn.dalbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Splb_bean implements Parcelable {
	private String goods_id ;
	private String name ;
	private String market_price ;
	private String shop_price ;
	private String promote_price ;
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

	public String getMarket_price() {
		return market_price;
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

	public void setPromote_price(String promote_price) {
		this.promote_price = promote_price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match the reads in the Parcel constructor; a new field needs the same
		// slot in both.
		dest.writeString(this.goods_id);
		dest.writeString(this.name);
		dest.writeString(this.market_price);
		dest.writeString(this.shop_price);
		dest.writeString(this.promote_price);
		dest.writeString(this.img);
	}

	/**
	 * Lets an entry be built empty and then filled through the setters.
	 */
	public Splb_bean() {
	}

	/**
	 * Reads the six strings in the order they were written, so each value lands in its own field.
	 */
	protected Splb_bean(Parcel in) {
		this.goods_id = in.readString();
		this.name = in.readString();
		this.market_price = in.readString();
		this.shop_price = in.readString();
		this.promote_price = in.readString();
		this.img = in.readString();
	}

	/**
	 * Android finds this public static field by name when rebuilding entries or arrays of entries
	 * from a Parcel.
	 */
	public static final Creator<Splb_bean> CREATOR = new Creator<Splb_bean>() {
		@Override
		public Splb_bean createFromParcel(Parcel source) {
			return new Splb_bean(source);
		}

		@Override
		public Splb_bean[] newArray(int size) {
			return new Splb_bean[size];
		}
	};
}
