/*
 * Redeems a game card number and password for credit. On creation a background thread fetches a
 * captcha image and its session cookie into one-slot lists, and the main-thread handler displays
 * the image. On submit, gCardCharge signs the card fields with the client key, posts them with
 * that cookie, and reports back by message code: 45 shows the captcha, 46 and 47 report failure
 * and fetch a fresh captcha, and 48 reports success and navigates away. loading and stopLoading
 * bracket requests by disabling and re-enabling the inputs. Both back and success navigation
 * rebuild an intent that carries the login extras.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏类Gcard充值
 */
public class GyGcardChargeActivity extends Activity {
	public static GyyxListener listener;
    private EditText etGcard;
    private EditText etGcardPwd;
    private EditText etGcardVerify;
    private ImageView imgVer;
    private Button btnCharge;
    private TextView tvBack;
    private ProgressBar pbLoading;
    /**
     * Holds at most one captcha bitmap; index 0 is replaced on each refresh, and handleShowVerify
     * reads that slot.
     */
    private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Holds the name=value part of the captcha response's Set-Cookie header; gCardCharge sends
     * index 0 with the charge so the charge is tied to the same captcha session.
     */
    private List<String> bitCookie = new ArrayList<String>();
    private static MD5 md5 = new MD5();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The launching intent supplies the orientation (portrait by default) and every login
        // extra that later requests and navigation read.
        Intent intent = this.getIntent();
        super.onCreate(savedInstanceState);
        setRequestedOrientation(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // Layout and view ids are resolved by name at runtime through RHelper, not through
        // generated R constants.
        setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_gcard_charge"));
        etGcard = (EditText) this.findViewById(RHelper.getIdResIDByName(this, "et_gcard_no"));
        etGcardPwd = (EditText) this.findViewById(RHelper.getIdResIDByName(this, "et_gpwd"));
        etGcardVerify = (EditText) this.findViewById(RHelper.getIdResIDByName(this, "et_verify"));
        btnCharge = (Button) this.findViewById(RHelper.getIdResIDByName(this, "btn_charge"));
        tvBack = (TextView) this.findViewById(RHelper.getIdResIDByName(this, "tv_back"));
        pbLoading = (ProgressBar) this.findViewById(RHelper.getIdResIDByName(this, "recharge_pb_loading"));
        imgVer = (ImageView) this.findViewById(RHelper.getIdResIDByName(this, "gy_image_verify"));
        
        // Fetches the first captcha off the main thread; the image reaches the view only through
        // message 45, because views may be touched only on the main thread.
        new Thread(){

            @Override
            public void run() {
                try 
                { 

	                URL url = new URL("https://api.pay.example/pay/Captcha/Create"); 
	                AppHelper.logD("first create");
	                HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
	                // Splitting on ';' keeps the cookie's name=value pair; for example, "sid=abc;
	                // path=/" yields "sid=abc".
	                String[] UrlCookieS = httpUrlConn.getHeaderField("Set-Cookie").split(";");
	                InputStream is = httpUrlConn.getInputStream(); 
	                Bitmap bit = BitmapFactory.decodeStream(is);
	                // Replacing index 0 when present, or adding when empty, keeps the bitmap list
	                // at one element.
	                if (!bitmapList.isEmpty()){
	                	bitmapList.set(0, bit);	
	                }else{
	                	bitmapList.add(bit);
	                }
	                bitCookie.add(UrlCookieS[0]);
	                Message message = handler.obtainMessage(45);
	                handler.sendMessage(message);	
	                is.close(); 
	
                } 
                catch (Exception e) 
                { 
                	e.printStackTrace(); 
                } 
            }
        }.start();
        // Runs at once, before the captcha arrives, so the form starts enabled.
        stopLoading();
    }
    
    /**
     * Runs on the main thread for message 45 and displays bitmap 0; the catch absorbs the
     * IndexOutOfBoundsException from get(0) when no captcha has been stored yet.
     */
    public void handleShowVerify(){	
		try{
			AppHelper.logD("onclick validateCode");
			imgVer.setImageBitmap(bitmapList.get(0));
			imgVer.invalidate();
		}catch(Exception e){ 
			e.printStackTrace();	
		}
	}

    /**
     * Click handler that refetches the captcha on a worker thread. Message 45 is posted whether or
     * not GetVerifyImage succeeded; after a failed fetch the previous image is simply shown again.
     */
    public void replaceImage(View sender)
    {
    	new Thread(){

            @Override
            public void run() {
                try 
                { 
                	GetVerifyImage();
                    Message message = handler.obtainMessage(45);
	                handler.sendMessage(message);
	            } 
                catch(Exception e){ 			
                	e.printStackTrace(); 
                } 
            }
        }.start();
    }
    
    /**
     * Gcard充值
     * 
     * @param sender
     *            发送者
     */
    public void onCharge(View sender) {
        // Each empty field gets its own toast and takes focus in order. If the card number and
        // verify code are both empty, both toasts are queued and the verify field ends up with
        // focus.
        if ("".equals(etGcard.getText().toString()) || "".equals(etGcardPwd.getText().toString()) || "".equals(etGcardVerify.getText().toString())) {
            if ("".equals(etGcard.getText().toString())) {
                Toast.makeText(this, "请输入卡号", Toast.LENGTH_LONG).show();
                etGcard.requestFocus();
            }
            if ("".equals(etGcardPwd.getText().toString())) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
                etGcardPwd.requestFocus();
            }
            if ("".equals(etGcardVerify.getText().toString())) {
                Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                etGcardVerify.requestFocus();
            }
        } else {
            // Disables the card, password, back and charge controls until a handler message
            // triggers stopLoading; the captcha field stays editable.
            loading();
            new Thread() {
                @Override
                public void run() {
                    String gCardNo = "" + etGcard.getText();
                    String gCardPwd = "" + etGcardPwd.getText();
                    String gCardVerify = "" + etGcardVerify.getText();
                    // 48 is the code the handler treats as success, showing the amount and leaving
                    // this screen.
                    gCardCharge(48, gCardNo, gCardPwd, gCardVerify, handler);
                }
            }.start();
        }
    }

    /**
     * 返回
     * 
     * @param sender
     *            发送者
     */
    public void onBack(View sender) {
        backToCharge("back");// 返回
    }

    /**
     * "back" always opens GyGybChargeActivity. "success" opens GyRechargeActivity only when
     * activity_type is "GyRecharge", and GyGybChargeActivity otherwise. Any other value does
     * nothing. Every branch copies the login extras, then all original extras, then finishes this
     * screen.
     */
    private void backToCharge(String backType){
        Intent intent = new Intent();
        String activityType = this.getIntent().getStringExtra("activity_type");
        if("back".equals(backType)){
            // 跳转时带登录后的参数
            intent.setClass(GyGcardChargeActivity.this, GyGybChargeActivity.class);
            intent.putExtra("client_id", this.getIntent().getStringExtra("client_id"));
            intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id"));
            intent.putExtra("client_key", this.getIntent().getStringExtra("client_key"));
            intent.putExtra("account", this.getIntent().getStringExtra("account"));
            intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));
            // putExtras copies every original extra, so keys set just above are rewritten with the
            // same values, and extras such as orientation and activity_type carry over too.
            intent.putExtras(this.getIntent().getExtras());
            startActivity(intent);
            finish();
        }else if("success".equals(backType)){
            if("GyRecharge".equals(activityType)){
                intent.setClass(GyGcardChargeActivity.this, GyRechargeActivity.class);
                intent.putExtra("client_id", this.getIntent().getStringExtra("client_id"));
                intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id"));
                intent.putExtra("client_key", this.getIntent().getStringExtra("client_key"));
                intent.putExtra("account", this.getIntent().getStringExtra("account"));
                intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));
                intent.putExtras(this.getIntent().getExtras());
                startActivity(intent);
                finish();
            }else{
                intent.setClass(GyGcardChargeActivity.this, GyGybChargeActivity.class);
                intent.putExtra("client_id", this.getIntent().getStringExtra("client_id"));
                intent.putExtra("extend_id", this.getIntent().getStringExtra("extend_id"));
                intent.putExtra("client_key", this.getIntent().getStringExtra("client_key"));
                intent.putExtra("account", this.getIntent().getStringExtra("account"));
                intent.putExtra("access_token", this.getIntent().getStringExtra("access_token"));
                intent.putExtras(this.getIntent().getExtras());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing the back key takes the same route as the back button; the superclass still
        // receives the event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToCharge("back");
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 刷新余额
     * 
     * @param sender
     *            发送者
     */
    public void onRefreshBalance(View sender) {
        // Replies to this request come back as messages 0, 1 or 2, which the handler's switch has
        // no case for, so their only effect is stopLoading.
        loading();
        getUserInfo(this.getIntent().getExtras());
    }

    /**
     * Gcard充值
     * 
     * @param completeCode
     *            成功代码
     * @param EditGcardNo
     *            Gcard卡号
     * @param EditGcardPwd
     *            Gcard密码
     * @param VerifyCode
     *            验证码
     * @param handler
     *            消息处理者
     */
    public void gCardCharge(int completeCode, String EditGcardNo, String EditGcardPwd, String VerifyCode, Handler handler) {
        try { 
        	 
            Intent intent = this.getIntent();
            Bundle bundle = intent.getExtras();

            HashMap<String, String> header = new HashMap<String, String>();

            // Upper-casing with Locale.ROOT keeps the digest independent of the device locale (for
            // example, a Turkish locale would map 'i' differently); only the MD5 digest of the
            // password is sent.
            String pwdMd5 = MD5.getDigest(EditGcardPwd.toUpperCase(Locale.ROOT)).toString();
            
        	header.put("client_id", bundle.getString("client_id"));
            header.put("token", bundle.getString("access_token"));
            header.put("platform_id", bundle.getString("extend_id"));
            header.put("user_ip", Util.getIP());
            header.put("from_type", "M");
            header.put("card_no", EditGcardNo);
            header.put("card_pwd", pwdMd5);
            header.put("captcha_code", VerifyCode);
            // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
            header.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        	// The signed string is built before sign and sign_type are added, so those two fields
        	// are outside what the signature covers.
        	String urlPath = "/gcard/pay/?" + UrlHelper.signString(header);
            header.put("sign", MD5.sign(urlPath, this.getIntent().getStringExtra("client_key"), "UTF-8"));
            header.put("sign_type", GyyxConfig.SIGN_TYPE);
            // An empty cookie is sent when no captcha response has been stored.
            String urlCookie = this.bitCookie.isEmpty() ? "" : this.bitCookie.get(0);
            RestResult restResult = NetHelper.gyyxApiRequest("POST", "https://api.pay.example/gcard/pay/", UrlHelper.encodeQueryString(header),urlCookie);
            // Null content means the request itself failed: 46 shows a generic failure and
            // refreshes the captcha. A JSON reply with a status other than 200 goes to 47, where
            // the server's message may be shown.
            if (restResult.getContent() == null) {
                Message message = handler.obtainMessage(46, "error_request");
                handler.sendMessage(message);
            } else {
                JSONObject json = new JSONObject(restResult.getContent());
                if (restResult.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    Message message = handler.obtainMessage(completeCode, json);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(47, json);
                    handler.sendMessage(message);
                }
            }
        }catch (JSONException e) {
            // An unparseable body is reported like a failed request, through code 46.
            Message message = handler.obtainMessage(46, "error_data_format");
            handler.sendMessage(message);
        }
    }

    /**
     * 获取用户信息
     * 
     * @param bundle
     *            Bundle
     */
    private void getUserInfo(final Bundle bundle) {
        // Without a network, message 0 is sent, which only re-enables the form in the handler.
        if (!AppHelper.isNetworkAvailable(this)) {
            handler.sendEmptyMessage(0);
        } else {
            // onRefreshBalance has already called loading; calling it again changes nothing
            // visible.
            loading();
            final HashMap<String, String> param = new HashMap<String, String>();

            param.put("client_id", bundle.getString("client_id"));
            param.put("game_order_no", bundle.getString("order_no"));
            param.put("token", bundle.getString("access_token"));
            param.put("platform_id", bundle.getString("extend_id"));
            param.put("user_ip", Util.getIP());
            // rmb is fixed at "1" for this order request.
            param.put("rmb", "1");
            param.put("server_flag", this.getIntent().getStringExtra("server_flag"));
            param.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            param.put("notify_url", bundle.getString("notify_url"));
            param.put("common_param", bundle.getString("privatedata"));
        	// As in gCardCharge, the signature covers only the fields added before sign and
        	// sign_type.
        	String urlPath = "/api/order/?" + UrlHelper.signString(param);

            param.put("sign", MD5.sign(urlPath, bundle.getString("client_key"), "UTF-8"));
            param.put("sign_type", GyyxConfig.SIGN_TYPE);
            new Thread() {
                @Override
                public void run() {
                    // Success is reported as message 1 and errors as message 2; server error text
                    // is looked up under "Message".
                    Request("POST", "https://api.mobile.example/api/order/", param, 1, 2, "Message");
                }
            }.start();
        }
    }

    /**
     * REST API请求工具方法
     * 
     * @param method
     *            请求方法
     * @param uri
     *            请求的地址
     * @param param
     *            参数
     * @param doneWhat
     *            成功Message.what
     * @param errorWhat
     *            失败Message.what
     * @param messageKey
     *            错误消息解析时查找的Key
     */
    private void Request(String method, String uri, HashMap<String, String> param, int doneWhat, int errorWhat, String messageKey) {
        // Runs synchronously on the caller's thread and posts one message. Null content posts
        // errorWhat with "error_request". Status 200 or 201 posts doneWhat with the parsed JSON.
        // Other statuses post errorWhat with "error_" plus the lower-cased messageKey value; for
        // example, Message "Timeout" gives "error_timeout". A 403 when doneWhat is 1 posts an
        // empty errorWhat instead.
        RestResult restResult = NetHelper.gyyxApiRequest(method, uri, UrlHelper.encodeQueryString(param));
        if (restResult.getContent() == null) {
            Message message = handler.obtainMessage(errorWhat, "error_request");
            handler.sendMessage(message);
        } else {
            try {
                JSONObject json = new JSONObject(restResult.getContent());
                if (restResult.getStatusCode() == HttpURLConnection.HTTP_OK || restResult.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
                    Message message = handler.obtainMessage(doneWhat, json);
                    handler.sendMessage(message);
                } else {
                    if (!(doneWhat == 1 && restResult.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN)) {
                        Message message = handler.obtainMessage(errorWhat, "error_" + json.getString(messageKey).toLowerCase());
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(errorWhat);
                    }
                }
            }catch (JSONException e) {
                // Also reached when an error body lacks messageKey, because getString throws
                // JSONException for a missing key.
                Message message = handler.obtainMessage(errorWhat, "error_data_format");
                handler.sendMessage(message);
            }
        }
    }
    
    /**
     * Synchronous captcha fetch used by every refresh path, always called from a worker thread.
     * The bitmap and cookie are replaced together at index 0, so once filled the two lists stay
     * paired. Failures in the connection or header parsing happen before the lists change and
     * leave the previous pair in place.
     */
    private void GetVerifyImage(){
            try 
            { 
            
                URL url = new URL("https://api.pay.example/pay/Captcha/Create"); 
                AppHelper.logD("onclick create");
                HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
                String[] UrlCookieS = httpUrlConn.getHeaderField("Set-Cookie").split(";");
                InputStream is = httpUrlConn.getInputStream(); 
                Bitmap bit = BitmapFactory.decodeStream(is);
                if (!this.bitmapList.isEmpty()){
                	this.bitmapList.set(0, bit);
                	this.bitCookie.set(0,UrlCookieS[0]);
                }else{
                	this.bitmapList.add(bit);
                	this.bitCookie.add(UrlCookieS[0]);
                }
                is.close();

            } 
            catch (Exception e) 
            { 
            	e.printStackTrace(); 
            } 
    }


    // Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject json;
            switch (msg.what) {
                case 45:
                    handleShowVerify();
                    break;
                // The string reason carried by 46 is not displayed; the user sees a generic
                // failure, and a fresh captcha is fetched and shown through 45.
                case 46:
                    Toast.makeText(GyGcardChargeActivity.this, "抱歉，充值失败", Toast.LENGTH_LONG).show();
                    new Thread(){
                        @Override
                        public void run() {
                        	GetVerifyImage();
                            Message message = handler.obtainMessage(45);
           	                handler.sendMessage(message);   
                        }
                    }.start();
                    break;
                case 47:
                    try {
                        json = (JSONObject) msg.obj;
                        // IsShow is compared as lower-cased text, so "True" and "TRUE" both count.
                        // Only then is the server's ResultMessage shown and the captcha answer
                        // cleared for a new attempt.
                        if (json.getString("IsShow").toLowerCase().equals("true")) {
                            Toast.makeText(GyGcardChargeActivity.this, json.getString("ResultMessage"), Toast.LENGTH_LONG).show();
                            etGcardVerify.setText("");
                        } else {
                            Toast.makeText(GyGcardChargeActivity.this, "抱歉，充值失败", Toast.LENGTH_LONG).show();  
                        }
                    } catch (JSONException e) {
                        // A reply missing IsShow or ResultMessage lands here and shows the string
                        // resource named error_no_net_work.
                        Toast.makeText(GyGcardChargeActivity.this, RHelper.getStringResNameByName(GyGcardChargeActivity.this, "error_no_net_work"),
                                Toast.LENGTH_LONG).show();
                    }
                    // Every 47 reply, whether or not it parsed, triggers a new captcha fetch and
                    // display.
                    new Thread(){
	                    @Override
	                    public void run() {
	                    	GetVerifyImage();
	                        Message message = handler.obtainMessage(45);
	       	                handler.sendMessage(message);   
	                    }
	                }.start();
                    break;
                case 48:// 充值
                    try {
                        json = (JSONObject) msg.obj;
                        // The success toast combines the reply's ResultMessage and RmbYuan fields
                        // before navigating through the "success" branch.
                        Toast.makeText(GyGcardChargeActivity.this, "您已"+json.getString("ResultMessage")+",金额为"+json.getString("RmbYuan")+"元", Toast.LENGTH_LONG).show();
                        backToCharge("success");
                    } catch (JSONException e) {
                        Toast.makeText(GyGcardChargeActivity.this, RHelper.getStringResNameByName(GyGcardChargeActivity.this, "error_no_net_work"),
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            // Runs for every message code, including the unhandled 0, 1 and 2, so each reply
            // re-enables the form.
            stopLoading();
            super.handleMessage(msg);
        }
    };
    /**
     * 停止loading
     */
    private void stopLoading() {
        // Mirrors loading exactly; etGcardVerify is neither disabled there nor enabled here.
        pbLoading.setVisibility(View.GONE);
        etGcard.setEnabled(true);
        tvBack.setEnabled(true);
        etGcardPwd.setEnabled(true);
        btnCharge.setEnabled(true);
    }

    /**
     * 开始loading
     */
    private void loading() {
        pbLoading.setVisibility(View.VISIBLE);
        etGcard.setEnabled(false);
        tvBack.setEnabled(false);
        etGcardPwd.setEnabled(false);
        btnCharge.setEnabled(false);
    }
}
