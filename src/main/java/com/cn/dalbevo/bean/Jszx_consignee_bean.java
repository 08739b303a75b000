/*
 * Holder for the consignee part of an order. It holds the name, email, address line, phone, an id,
 * and country, province, city and district values, each with its own display-name string. Getters
 * exist only for the consignee, address, phone, and the province, city and district names.
 */
package com.cn.dalbevo.bean;

public class Jszx_consignee_bean {
	private String consignee ;
	private String email ;
	private String country ;
	private String province ;
	private String city ;
	private String district ;
	private String address ;
	private String tel ;
	private String id ;
	/**
	 * The display names are filled on their own; changing a region value above does not change
	 * them.
	 */
	private String country_name ;
	private String province_name ;
	private String city_name ;
	private String district_name ;

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public String getProvince_name() {
		return province_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getDistrict_name() {
		return district_name;
	}

	public void setDistrict_name(String district_name) {
		this.district_name = district_name;
	}
}
