/*
 * Holds a token, an app id and a push client id that are set once in the constructor and read
 * through getters.
 */
package cn.mividor.mobile;

/**
 * Push parameters uploaded once the push service reports its client id.
 */
public class ParamsInfo {
	private String token;
	private String app_id;
	private String push_client_id;

	public ParamsInfo(String token, String app_id, String push_client_id) {
		this.token = token;
		this.app_id = app_id;
		this.push_client_id = push_client_id;
	}

	public String getToken() {
		return token;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getPush_client_id() {
		return push_client_id;
	}
}
