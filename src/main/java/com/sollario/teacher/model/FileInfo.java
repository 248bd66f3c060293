package com.sollario.teacher.model;

/**
 * A file sent as XML (util.XMLHelper.fromXml): name, download url, size text and media type.
 */
public class FileInfo {
	public String name;
	public String url;
	public String size;
	public int type;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}
}
