/*
 * Holder for one review entry: id, author, content and a create value. All are strings, and id can
 * be set but not read.
 */
package com.cn.dalbevo.bean;

public class Gwc_ckpj_bean {
	private String id ;
	private String author ;
	private String content ;
	private String create ;

	public void setId(String id) {
		this.id = id;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate() {
		return create;
	}

	public void setCreate(String create) {
		this.create = create;
	}
}
