/*
 * Holds OAuth client settings and builds an authorization URL for one of three account pages,
 * chosen by urlType. Callers fill the fields through setters before calling getAuthorizeUrl. The
 * class is Parcelable so it can travel between Android components: writeToParcel and CREATOR write
 * and read the same fields in the same order, and any new field must be added to both at matching
 * positions. getAuthorizeUrl merges fixed OAuth parameters with the client id, platform id and
 * scopes, then adds the token and device code that the chosen page needs.
 */
package cn.mividor.mobile.module;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.UrlHelper;

public class GAuth implements Parcelable {
    /**
     * Sent as redirect_uri in every URL that getAuthorizeUrl builds.
     */
    public static final String REDIRECT_URI = "gyconnect://success";

    public static final String OAUTHORIZE_URL =       "https://ssl.account.example/oauth2/authorize/normallogin/";
    public static final String OAUTHORIZE_REGISTER_URL =       "https://ssl.account.example/oauth2/Register/IndividuationRegister/";
    public static final String OAUTHORIZE_PHONE_REG_STEP2_URL =       "https://ssl.account.example/oauth2/Register/MobilePositiveVerify/";
    /**
     * Used when urlType is 1.
     */
    public static final String OAUTHORIZE_PHONE_REG_URL =       "https://ssl.account.example/oauth2/Register/MobileRegister/";
    /**
     * Used for every urlType other than 1 or 2, including the default 0.
     */
    private static final String OAUTHORIZE_MODIFYPWD_URL =       "https://ssl.account.example/oauth2/Password/ShowModifyPwd/";
    /**
     * Used when urlType is 2.
     */
    private static final String OAUTHORIZE_PHONE_POSITIVE_URL =       "https://ssl.account.example/oauth2/Positive/MobilePositive/";
    private static final String OAUTHORIZE_POSITIVE_URL =       "https://ssl.account.example/oauth2/Positive/IndividuationPositive/";

    private static final String RESPONSE_TYPE = "code";
    private static final String DISPLAY_STRING = "mobile";
    /**
     * Starts as portrait until setOrientation changes it; it crosses the parcel as a plain int.
     */
    private int orientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Refers to the shared DEFAULT_PERMISSIONS array until setScopes replaces the reference. Being
     * static, that array is already initialized even though it is declared below.
     */
    private String[] scopes = DEFAULT_PERMISSIONS;
    /**
     * Defaults to 0, which getAuthorizeUrl treats like any value other than 1 or 2.
     */
    private int urlType;
    private static final String[] DEFAULT_PERMISSIONS = {"userinfo.basic"};

    private String clientId;
    private String extendId;
    private String clientKey;
    private String macAddress;
    private String account;
    private String token;

	/**
	 * Sets no fields and only logs a warning when the network-state permission is missing. A null
	 * activity skips the check, which is how CREATOR builds instances.
	 */
	public GAuth(Activity activity) {
    	if(activity != null && activity.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED){
    		AppHelper.logW("Some mobile's WebView can't display without android.permission.ACCESS_NETWORK_STATE.");
    	}
	}

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * The write order here is the read order in CREATOR; if the two drift apart, fields come back
     * shifted into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeString(clientId);
        dest.writeString(extendId);
        dest.writeInt(orientation);
        // The length goes first so the reader can size its array before calling readStringArray. A
        // null scopes array throws a NullPointerException here.
        dest.writeInt(scopes.length);
        dest.writeStringArray(scopes);
        dest.writeString(clientKey);
        dest.writeString(account);
        dest.writeInt(urlType);
        dest.writeString(token);
        dest.writeString(macAddress);
    }

    public static final Parcelable.Creator<GAuth> CREATOR = new Parcelable.Creator<GAuth>() {
        public GAuth createFromParcel(Parcel in) {
            // Passing null skips the permission check, since no Activity is available while
            // unparcelling.
            GAuth gauth = new GAuth(null);
            gauth.setClientId(in.readString());
            gauth.setExtendId(in.readString());
            gauth.setOrientation(in.readInt());
            // A stored length of 1 gives a one-slot array, which readStringArray then fills with
            // the single scope.
            String[] scopes = new String[in.readInt()];
            in.readStringArray(scopes);
            gauth.setScopes(scopes);
            gauth.setClientKey(in.readString());
            gauth.setAccount(in.readString());
            gauth.setUrlType(in.readInt());
            gauth.setToken(in.readString());
            gauth.setMacAddress(in.readString());
            return gauth;
        }

        public GAuth[] newArray(int size) {
            return new GAuth[size];
        }
    };

    public String getClientId() {
    	return clientId;
    }
    
    public void setClientId(String clientId) {
    	this.clientId = clientId;
    }
    
    public String getExtendId() {
    	return extendId;
    }
    
    public void setExtendId(String extendId) {
    	this.extendId = extendId;
    }
    
    public void setOrientation(int orientation) {
    	this.orientation = orientation;
    }

	public int getOrientation() {
		return orientation;
	}

    /**
     * A null array breaks both writeToParcel and the join in getAuthorizeUrl.
     */
    public void setScopes(String[] scopes) {
		this.scopes = scopes;
	}

    public void setMacAddress(String macAddr) {
        this.macAddress = macAddr;
    }

    public void setAccount(String acc) {
        this.account = acc;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getClientKey() {
    	return clientKey;
    }
    
    public void setClientKey(String clientKey) {
    	this.clientKey = clientKey;
    }

    public void setUrlType(int urlType) {
        this.urlType = urlType;
    }

    public int getUrlType() {
        return urlType;
    }
    
    /**
     * Builds a Bundle of query parameters and appends UrlHelper's encoding of it to the base
     * address chosen by urlType.
     */
    public String getAuthorizeUrl(){

        Bundle params = new Bundle();
        params.putString("response_type", RESPONSE_TYPE);
        params.putString("client_id", this.clientId);
        params.putString("redirect_uri", REDIRECT_URI);
        // Scopes are joined with "|", so {"userinfo.basic", "x"} becomes "userinfo.basic|x".
        String scope = TextUtils.join("|", scopes);
        params.putString("scope", scope);
        params.putString("platform_id", extendId);
        params.putString("display", DISPLAY_STRING);

        String url;
        if (this.urlType == 1) {
            // The registration page gets the device code but no token.
            params.putString("device_code", this.macAddress);
            url = OAUTHORIZE_PHONE_REG_URL +"?" + UrlHelper.encodeQueryString(params);
        } else if (this.urlType == 2) {
            // Both token branches send the same token, named access_token here and token in the
            // else branch below.
            params.putString("access_token", this.token);
            params.putString("device_code", this.macAddress);
            url = OAUTHORIZE_PHONE_POSITIVE_URL +"?" + UrlHelper.encodeQueryString(params);
        } else {
            params.putString("token", this.token);
            params.putString("device_code", this.macAddress);
            url = OAUTHORIZE_MODIFYPWD_URL +"?" + UrlHelper.encodeQueryString(params);
        }

        return url;
    }
    
}
