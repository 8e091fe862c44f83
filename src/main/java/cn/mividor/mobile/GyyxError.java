/*
 * Holds an error code, which is never null because a null code becomes the empty string, plus an
 * optional detail; toString joins the two with a colon.
 */
package cn.mividor.mobile;

/**
 * An error code such as "error_data_format", with an optional detail (e.g. the failing URL).
 */
public class GyyxError {
	private String error;
	private String detail;

	public GyyxError(String error) {
		this(error, null);
	}

	public GyyxError(String error, String detail) {
		this.error = error == null ? "" : error;
		this.detail = detail;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		// Example: code error_data_format with detail u prints error_data_format:u, and without a
		// detail it prints only the code.
		return detail == null ? error : error + ":" + detail;
	}
}
