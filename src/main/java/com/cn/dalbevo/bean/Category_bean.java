/*
 * Holds a top-level category with a name, id and image string plus a list of Category2_bean
 * children, and parcels the whole tree in one pass. The three strings are written first and the
 * typed list last; the protected constructor reads them back in that same order and rebuilds each
 * child through Category2_bean.CREATOR.
 */
package com.cn.dalbevo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Category_bean implements Parcelable {
	private String hName ;
	private String hId ;
	private String img ;
	private List<Category2_bean> list ;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String gethId() {
		return hId;
	}

	public void sethId(String hId) {
		this.hId = hId;
	}

	public List<Category2_bean> getList() {
		return list;
	}

	public void setList(List<Category2_bean> list) {
		this.list = list;
	}

	public String gethName() {
		return hName;
	}

	public void sethName(String hName) {
		this.hName = hName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.hName);
		dest.writeString(this.hId);
		dest.writeString(this.img);
		// writeTypedList writes a length, or -1 for a null list, and then each child;
		// createTypedArrayList returns null for -1, so a null list comes back as null and not as
		// an empty one.
		dest.writeTypedList(this.list);
	}

	public Category_bean() {
	}

	protected Category_bean(Parcel in) {
		this.hName = in.readString();
		this.hId = in.readString();
		this.img = in.readString();
		this.list = in.createTypedArrayList(Category2_bean.CREATOR);
	}

	public static final Creator<Category_bean> CREATOR = new Creator<Category_bean>() {
		@Override
		public Category_bean createFromParcel(Parcel source) {
			return new Category_bean(source);
		}

		@Override
		public Category_bean[] newArray(int size) {
			return new Category_bean[size];
		}
	};
}
