/*
 * Parcelable holder for one goods line: record and goods ids, name, market and goods prices,
 * quantity, subtotal, an is_shipping flag and an image address. writeToParcel and the Parcel
 * constructor move the nine strings in one fixed order. CREATOR lets Android rebuild an instance
 * from a Parcel, for example one read from an Intent extra.
 */
package com.cn.dalbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Shopping_bean implements Parcelable {
	private String rec_id ;
	private String goods_id ;
	private String goods_name ;
	private String market_price ;
	private String goods_price ;
	private String goods_number ;
	private String subtotal ;
	private String is_shipping ;
	private String img ;

	public String getRec_id() {
		return rec_id;
	}

	public void setRec_id(String rec_id) {
		this.rec_id = rec_id;
	}

	public String getGoods_id() {
		return goods_id;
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

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}

	public String getGoods_number() {
		return goods_number;
	}

	public void setGoods_number(String goods_number) {
		this.goods_number = goods_number;
	}

	public String getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(String subtotal) {
		this.subtotal = subtotal;
	}

	public void setIs_shipping(String is_shipping) {
		this.is_shipping = is_shipping;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel carries only strings and no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in the Parcel constructor exactly; adding a
		// field at different positions in the two would shift every field after it.
		dest.writeString(this.rec_id);
		dest.writeString(this.goods_id);
		dest.writeString(this.goods_name);
		dest.writeString(this.market_price);
		dest.writeString(this.goods_price);
		dest.writeString(this.goods_number);
		dest.writeString(this.subtotal);
		dest.writeString(this.is_shipping);
		dest.writeString(this.img);
	}

	/**
	 * Kept alongside the Parcel constructor so an instance can still be built empty and filled
	 * through the setters.
	 */
	public Shopping_bean() {
	}

	protected Shopping_bean(Parcel in) {
		// Reads back in the order writeToParcel wrote; a null string written comes back as null.
		this.rec_id = in.readString();
		this.goods_id = in.readString();
		this.goods_name = in.readString();
		this.market_price = in.readString();
		this.goods_price = in.readString();
		this.goods_number = in.readString();
		this.subtotal = in.readString();
		this.is_shipping = in.readString();
		this.img = in.readString();
	}

	/**
	 * Android finds this field by the name CREATOR when unparceling, so it must stay public
	 * static; newArray serves typed arrays for lists of this class.
	 */
	public static final Creator<Shopping_bean> CREATOR = new Creator<Shopping_bean>() {
		@Override
		public Shopping_bean createFromParcel(Parcel source) {
			return new Shopping_bean(source);
		}

		@Override
		public Shopping_bean[] newArray(int size) {
			return new Shopping_bean[size];
		}
	};
}
