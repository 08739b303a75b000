/*
 * Holds a child category's name, id and image string and flattens them into an Android Parcel so
 * instances can pass between components; writeToParcel and the Parcel constructor must keep the
 * same field order: name, id, then img.
 */
package com.cn.dalbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Category2_bean implements Parcelable {
	private String childrenName ;
	private String childrenId ;
	private String img ;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getChildrenName() {
		return childrenName;
	}

	public void setChildrenName(String childrenName) {
		this.childrenName = childrenName;
	}

	public String getChildrenId() {
		return childrenId;
	}

	public void setChildrenId(String childrenId) {
		this.childrenId = childrenId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these three writes must match the reads in the Parcel constructor, since a
		// Parcel carries no field names and a mismatch would silently swap values.
		dest.writeString(this.childrenName);
		dest.writeString(this.childrenId);
		dest.writeString(this.img);
	}

	public Category2_bean() {
	}

	protected Category2_bean(Parcel in) {
		this.childrenName = in.readString();
		this.childrenId = in.readString();
		this.img = in.readString();
	}

	/**
	 * Category_bean uses this CREATOR to rebuild its child list.
	 */
	public static final Creator<Category2_bean> CREATOR = new Creator<Category2_bean>() {
		@Override
		public Category2_bean createFromParcel(Parcel source) {
			return new Category2_bean(source);
		}

		@Override
		public Category2_bean[] newArray(int size) {
			return new Category2_bean[size];
		}
	};
}
