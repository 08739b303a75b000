/*
 * Holder for a named group of goods: an id, a name and a list of Splb_bean.
 */
package com.cn.dalbevo.bean;

import java.util.ArrayList;
import java.util.List;

public class Home_list_bean {
	private String id ;
	private String name ;
	private List<Splb_bean> bean2 ;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Splb_bean> getBean2() {
		return bean2;
	}

	/**
	 * Requires an ArrayList, though the getter returns it as a List.
	 */
	public void setBean2(ArrayList<Splb_bean> bean2) {
		this.bean2 = bean2;
	}
}
