/*
 * Holder for one advertisement's link, image address and name; the fields are only set, never read
 * back here.
 */
package com.cn.dalbevo.bean;

public class Home_data_bean {
	private String ad_link ;
	private String ad_img ;
	private String ad_name ;

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}

	public void setAd_img(String ad_img) {
		this.ad_img = ad_img;
	}

	public void setAd_name(String ad_name) {
		this.ad_name = ad_name;
	}
}
