/*
 * Parcelable name and value pair. Both strings are written and read in the same order, name first
 * and then value.
 */
package com.cn.dalbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Spcs_bean implements Parcelable {
	private String name ;
	private String value ;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.value);
	}

	public Spcs_bean() {
	}

	/**
	 * If this read order ever differs from writeToParcel, name and value come back swapped.
	 */
	protected Spcs_bean(Parcel in) {
		this.name = in.readString();
		this.value = in.readString();
	}

	/**
	 * Must stay public static and named CREATOR for Android to rebuild the pair from a Parcel.
	 */
	public static final Creator<Spcs_bean> CREATOR = new Creator<Spcs_bean>() {
		@Override
		public Spcs_bean createFromParcel(Parcel source) {
			return new Spcs_bean(source);
		}

		@Override
		public Spcs_bean[] newArray(int size) {
			return new Spcs_bean[size];
		}
	};
}
