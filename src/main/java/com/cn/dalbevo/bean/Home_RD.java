/*
 * Response shape with a status object and a data list. None of its fields has a setter, so they
 * can only be filled by reflection, for example by a JSON library.
 */
package com.cn.dalbevo.bean;

import java.util.List;

public class Home_RD {
	private StatusBean status ;
	private List<DataBean> data ;

	public StatusBean getStatus() {
		return status;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class StatusBean {
		/**
		 * Stays 0 when the field is never filled.
		 */
		private int succeed ;

		public int getSucceed() {
			return succeed;
		}
	}

	public static class DataBean {
		private String short_title ;

		public String getShort_title() {
			return short_title;
		}
	}
}
