/*
 * Filled by NetHelper: the status code stays 0 when no response arrived, and content is the body
 * text of whichever stream was read.
 */
package cn.mividor.mobile.utils;

/**
 * Status and body of an API request. A null content means the request itself failed.
 */
public class RestResult {
	private int statusCode;
	private String content;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
