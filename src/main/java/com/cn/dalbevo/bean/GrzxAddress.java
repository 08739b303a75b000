/*
 * Serializable holder for one saved address. It holds the consignee, address line, phone, the
 * country, province, city and district values with separate display-name strings, and a
 * default_address string. All fields are strings that may be null. Because it is Serializable, it
 * can be put in an Intent extra or a Bundle.
 */
package com.cn.dalbevo.bean;

import java.io.Serializable;

public class GrzxAddress implements Serializable {
	private String id ;
	private String consignee ;
	private String address ;
	private String tel ;
	/**
	 * The region values are stored apart from the matching *_name fields below; setting one never
	 * updates the other.
	 */
	private String country ;
	private String province ;
	private String city ;
	private String district ;
	private String country_name ;
	private String province_name ;
	private String city_name ;
	private String district_name ;
	/**
	 * Kept as a string, not a boolean, and compared by whoever reads it.
	 */
	private String default_address ;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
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

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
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

	public String getDefault_address() {
		return default_address;
	}

	public void setDefault_address(String default_address) {
		this.default_address = default_address;
	}
}
