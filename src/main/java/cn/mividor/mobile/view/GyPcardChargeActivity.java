/*
 * Runs a prepaid card top-up screen: the user picks a card type and face value, enters card
 * number, password and captcha text, and the card is posted to a pay endpoint. The form is signed
 * with MD5.sign over the path, UrlHelper.signString of the fields, and the caller's client key.
 * Captcha images are fetched on worker threads and kept at index 0 of two parallel lists, together
 * with the session cookie from their Set-Cookie header, and the charge request sends that cookie
 * back. Worker threads post message codes to the handler, which shows toasts, redraws the captcha
 * and navigates, then clears the loading state. Leaving, on success or cancel, starts the previous
 * pay screen with the incoming extras copied over and finishes this one.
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
import android.util.Base64;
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
import cn.mividor.mobile.module.RadioButton;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GyPcardChargeActivity extends Activity {

	public static GyyxListener listener = null;
	private EditText etPcardNo;
	private EditText etPcardPwd;
	private Button btnCharge;
	private TextView tvBack;
	private EditText etPcardVerfity;

	private static MD5 md5 = new MD5();
	private ImageView imgVer;

	/**
	 * Index 0 holds the current captcha image, which handleShowVerify draws.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Cookie values from captcha responses, each cut to the text before the first semicolon of
	 * Set-Cookie; pCardCharge sends index 0 with the charge.
	 */
	private List<String> bitCookie = new ArrayList<String>();

	/**
	 * Built without a Looper argument, so it runs on the thread that creates the activity, the
	 * main thread, where view calls are allowed. Codes: 45 draws the captcha, 46 is a request
	 * failure, 49 a rejected charge, 50 an accepted one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 49 carries the JSON body of a non-200 reply; ResultMessage is shown only when IsShow
			// reads "true" in any letter case, otherwise a generic failure text.
			case 49:
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (json.getString("IsShow").toLowerCase().equals("true")) {
						Toast.makeText(GyPcardChargeActivity.this,
								json.getString("ResultMessage"), Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(GyPcardChargeActivity.this, "抱歉，充值失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					// A body missing IsShow or ResultMessage falls back to a string resource
					// looked up by name.
					Toast.makeText(
							GyPcardChargeActivity.this,
							RHelper.getStringResNameByName(
									GyPcardChargeActivity.this,
									"error_no_net_work"), Toast.LENGTH_LONG)
							.show();
				}
				// After a failed attempt a new captcha is fetched off the main thread, then code
				// 45 draws it.
				new Thread() {
					@Override
					public void run() {
						GetVerifyImage();
						Message message = handler.obtainMessage(45);
						handler.sendMessage(message);
					}
				}.start();
				break;
				
				// 50 carries the 200 reply; its body is not read, the user is told to check the
				// balance later, and the screen returns with "success".
				case 50:
					JSONObject obj = (JSONObject) msg.obj;
					Toast.makeText(GyPcardChargeActivity.this,
							"您的操作已完成，请稍后查看光宇币余额." , Toast.LENGTH_LONG).show();
					backToCharge("success");
				break;
				
			case 45:
				handleShowVerify();
				break;
				
			// 46 payloads ("error_request", "error_data_format") are not shown; the user sees a
			// generic toast and gets a new captcha as for 49.
			case 46:		
				Toast.makeText(GyPcardChargeActivity.this, "抱歉，充值失败", Toast.LENGTH_LONG).show();
				new Thread() {
					@Override
					public void run() {
						GetVerifyImage();
						Message message = handler.obtainMessage(45);
						handler.sendMessage(message);
					}
				}.start();
				break;
			}
			// Runs for every code, including codes with no case above.
			stopLoading();
			super.handleMessage(msg);
		}
	};

	private RadioButton layoutTypeFirst;
	private RadioButton layoutTypeSecond;
	private RadioButton layoutTypeThird;
	private RadioButton layoutMoneyTen;
	private RadioButton layoutMoneyTwenty;
	private RadioButton layoutMoneyThirty;
	private RadioButton layoutMoneyFifty;
	private RadioButton layoutMoneyHundred;
	private String CardType = "";
	private String CardValue = "";
	private ProgressBar pbLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Intent intent = getIntent();
		super.onCreate(savedInstanceState);
		// Orientation comes from the caller's "orientation" extra, portrait when it is absent.
		setRequestedOrientation(intent.getIntExtra(
				"orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));

		// Layout and view IDs are resolved by name at run time through RHelper.
		setContentView(RHelper.getLayoutResIDByName(this,
				"gy_activity_pcard_charge"));

		this.etPcardNo = (EditText) findViewById(RHelper.getIdResIDByName(this,
				"et_pcard_no"));
		this.etPcardPwd = (EditText) findViewById(RHelper.getIdResIDByName(this,
				"et_pcard_pwd"));
		this.btnCharge = (Button) findViewById(RHelper.getIdResIDByName(this,
				"btn_charge"));
		this.tvBack = (TextView) findViewById(RHelper.getIdResIDByName(this,
				"tv_back"));
		this.etPcardVerfity = (EditText) findViewById(RHelper.getIdResIDByName(
				this, "et_verify"));
		// Must run before setCustomRadionListener, which dereferences the buttons assigned here.
		initCustomRadion();
		setCustomRadionListener();
		pbLoading = (ProgressBar) findViewById(RHelper.getIdResIDByName(this,
				"recharge_pb_loading"));
		imgVer = (ImageView) findViewById(RHelper.getIdResIDByName(this,
				"gy_image_verify"));

		// 程序初始化加载第一张验证码图片
		new Thread() {
			public void run() {
				try {
					// Network I/O is not allowed on the main thread, so the first captcha is
					// fetched here.
					URL url = new URL("https://pay-api.example/pay/Captcha/Create");
					AppHelper.logD("first create");
					HttpURLConnection httpUrlConn = (HttpURLConnection) url
							.openConnection();
					// getHeaderField connects and reads the headers; only the first pair is kept,
					// e.g. "a=b; path=/" gives "a=b".
					String[] UrlCookieS = httpUrlConn.getHeaderField(
							"Set-Cookie").split(";");
					InputStream is = httpUrlConn.getInputStream();
					Bitmap bit = BitmapFactory.decodeStream(is);
					// The first load fills index 0; later refreshes in GetVerifyImage replace it.
					if (bitmapList.isEmpty()) {
						bitmapList.add(bit);
					} else {
						bitmapList.set(0, bit);
					}
					bitCookie.add(UrlCookieS[0]);
					// The bitmap is drawn on the main thread through code 45.
					Message message = handler.obtainMessage(45);
					handler.sendMessage(message);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Nothing in onCreate calls loading, so this just puts the controls in their idle state.
		stopLoading();
	}

	/**
	 * 设置自定义单选按钮监听
	 */
	private void setCustomRadionListener() {
		// The type buttons act as one radio group. Each one sets CardType and hides the face value
		// that carrier does not offer, dropping it if it was chosen: 10 for the first type, 20 for
		// the third.
		layoutTypeFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutTypeFirst.setChecked();
				layoutTypeSecond.setUnChecked();
				layoutTypeThird.setUnChecked();

				layoutMoneyTen.setVisibility(View.GONE);
				layoutMoneyTwenty.setVisibility(View.VISIBLE);
				layoutMoneyThirty.setVisibility(View.VISIBLE);
				layoutMoneyFifty.setVisibility(View.VISIBLE);
				layoutMoneyHundred.setVisibility(View.VISIBLE);
				layoutMoneyTen.setUnChecked();
				if ("10".equals(CardValue)) {
					CardValue = "";
				}
				CardType = "1";
			}
		});
		// The second type offers all five face values, so nothing is hidden or cleared.
		layoutTypeSecond.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutTypeFirst.setUnChecked();
				layoutTypeSecond.setChecked();
				layoutTypeThird.setUnChecked();

				layoutMoneyTen.setVisibility(View.VISIBLE);
				layoutMoneyTwenty.setVisibility(View.VISIBLE);
				layoutMoneyThirty.setVisibility(View.VISIBLE);
				layoutMoneyFifty.setVisibility(View.VISIBLE);
				layoutMoneyHundred.setVisibility(View.VISIBLE);
				CardType = "0";
			}
		});
		layoutTypeThird.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutTypeFirst.setUnChecked();
				layoutTypeSecond.setUnChecked();
				layoutTypeThird.setChecked();

				layoutMoneyTen.setVisibility(View.VISIBLE);
				layoutMoneyTwenty.setVisibility(View.GONE);
				layoutMoneyThirty.setVisibility(View.VISIBLE);
				layoutMoneyFifty.setVisibility(View.VISIBLE);
				layoutMoneyHundred.setVisibility(View.VISIBLE);
				layoutMoneyTwenty.setUnChecked();
				if ("20".equals(CardValue)) {
					CardValue = "";
				}
				CardType = "2";
			}
		});
		// Face-value buttons form a second group; each stores its amount as the string pCardCharge
		// sends unchanged as card_value.
		layoutMoneyTen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMoneyTen.setChecked();
				layoutMoneyTwenty.setUnChecked();
				layoutMoneyThirty.setUnChecked();
				layoutMoneyFifty.setUnChecked();
				layoutMoneyHundred.setUnChecked();
				CardValue = "10";
			}
		});
		layoutMoneyTwenty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMoneyTen.setUnChecked();
				layoutMoneyTwenty.setChecked();
				layoutMoneyThirty.setUnChecked();
				layoutMoneyFifty.setUnChecked();
				layoutMoneyHundred.setUnChecked();
				CardValue = "20";
			}
		});
		layoutMoneyThirty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMoneyTen.setUnChecked();
				layoutMoneyTwenty.setUnChecked();
				layoutMoneyThirty.setChecked();
				layoutMoneyFifty.setUnChecked();
				layoutMoneyHundred.setUnChecked();
				CardValue = "30";
			}
		});
		layoutMoneyFifty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMoneyTen.setUnChecked();
				layoutMoneyTwenty.setUnChecked();
				layoutMoneyThirty.setUnChecked();
				layoutMoneyFifty.setChecked();
				layoutMoneyHundred.setUnChecked();
				CardValue = "50";
			}
		});
		layoutMoneyHundred.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutMoneyTen.setUnChecked();
				layoutMoneyTwenty.setUnChecked();
				layoutMoneyThirty.setUnChecked();
				layoutMoneyFifty.setUnChecked();
				layoutMoneyHundred.setChecked();
				CardValue = "100";
			}
		});

	}

	/**
	 * 初始化自定义单选按钮
	 */
	private void initCustomRadion() {
		layoutTypeFirst = (RadioButton) findViewById(RHelper.getIdResIDByName(
				this, "chinaunicom"));
		layoutTypeFirst.setText("联通");
		// Start state matches the first type's click handler: type "1" checked and 10 hidden.
		// CardValue stays empty, so the user must pick an amount.
		CardType = "1";
		layoutTypeFirst.setChecked();
		layoutTypeSecond = (RadioButton) findViewById(RHelper.getIdResIDByName(
				this, "chinamobile"));
		layoutTypeSecond.setText("移动");
		layoutTypeThird = (RadioButton) findViewById(RHelper.getIdResIDByName(
				this, "chinatelecom"));
		layoutTypeThird.setText("电信");
		layoutMoneyTen = (RadioButton) findViewById(RHelper.getIdResIDByName(
				this, "ten"));
		layoutMoneyTen.setText("10");
		layoutMoneyTen.setVisibility(View.GONE);
		layoutMoneyTwenty = (RadioButton) findViewById(RHelper
				.getIdResIDByName(this, "twenty"));
		layoutMoneyTwenty.setText("20");
		layoutMoneyThirty = (RadioButton) findViewById(RHelper
				.getIdResIDByName(this, "thirty"));
		layoutMoneyThirty.setText("30");
		layoutMoneyFifty = (RadioButton) findViewById(RHelper.getIdResIDByName(
				this, "fifty"));
		layoutMoneyFifty.setText("50");
		layoutMoneyHundred = (RadioButton) findViewById(RHelper
				.getIdResIDByName(this, "hundred"));
		layoutMoneyHundred.setText("100");
	}

	/**
	 * 显示验证码图片(显示bitmapList中第一个图)
	 */
	public void handleShowVerify() {
		try {
			AppHelper.logD("onclick validateCode");
			// get(0) throws while no image has loaded; the catch logs it and leaves the ImageView
			// as it was.
			imgVer.setImageBitmap(bitmapList.get(0));
			imgVer.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更换一张验证码图片
	 */
	public void replaceImage(View sender) {
		// Click handler for the refresh control; code 45 is posted even when the fetch failed,
		// which redraws the old image.
		new Thread() {
			public void run() {
				try {
					GetVerifyImage();
					Message message = handler.obtainMessage(45);
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 充值按钮(充值)
	 */
	public void onCharge(View sender) {
		// Loading starts before validation; the else branch undoes it when input is missing.
		loading();
		// The charge needs all three text fields and a face value; CardType always has a value
		// from initCustomRadion.
		if (!"".equals(etPcardNo.getText().toString())
				&& !"".equals(etPcardPwd.getText().toString())
				&& !"".equals(etPcardVerfity.getText().toString())
				&& !"".equals(CardValue)) {
			new Thread() {
				@Override
				public void run() {
					// Field text, type and value are captured at the thread's start and passed on
					// with completion code 50.
					String pCardNo = etPcardNo.getText() + "";
					String pCardPwd = etPcardPwd.getText() + "";
					String pCardVerify = etPcardVerfity.getText() + "";
					String pCardType = CardType;
					String pCardValue = CardValue;
					pCardCharge(50,
							pCardNo, pCardPwd, pCardVerify, pCardType,
							pCardValue, handler);
				}
			}.start();
		} else {
			// The checks are independent, so each missing input gets its own toast.
			if ("".equals(etPcardNo.getText().toString())) {
				Toast.makeText(this, "请输入卡号", Toast.LENGTH_LONG).show();
				etPcardNo.requestFocus();
			}
			if ("".equals(etPcardPwd.getText().toString())) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
				etPcardPwd.requestFocus();
			}
			if ("".equals(etPcardVerfity.getText().toString())) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				etPcardVerfity.requestFocus();
			}
			if ("".equals(CardValue)) {
				Toast.makeText(this, "请选择卡面值", Toast.LENGTH_LONG).show();
				etPcardVerfity.requestFocus();
			}
			stopLoading();
		}
	}

	/**
	 * 点击返回按钮(回到充值选择页面)
	 */
	public void onBack(View sender) {
		backToCharge("back");
	}

	/**
	 * 返回充值页面，backType 值 back 取消返回，success 充值成功返回
	 */
	private void backToCharge(String backType) {

		// Both branches copy the five named extras and then every incoming extra. Success goes to
		// GyRechargeActivity only when activity_type is "GyRecharge", otherwise to
		// GyGybChargeActivity, the same target as cancel; any other backType does nothing.
		Intent intent = new Intent();
		String activityType = getIntent().getStringExtra("activity_type");
		if ("back".equals(backType)) {// 被取消返回，直接返回光宇币充值页面
			intent.setClass(GyPcardChargeActivity.this,
					GyGybChargeActivity.class);
			intent.putExtra("client_id", getIntent()
					.getStringExtra("client_id"));
			intent.putExtra("extend_id", getIntent()
					.getStringExtra("extend_id"));
			intent.putExtra("client_key", getIntent()
					.getStringExtra("client_key"));
			intent.putExtra("account", getIntent()
					.getStringExtra("account"));
			intent.putExtra("access_token", getIntent()
					.getStringExtra("access_token"));
			// Copies every incoming extra, so the five set above arrive with the same values.
			intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			finish();
		} else if ("success".equals(backType)) {// 充值成功
			if ("GyRecharge".equals(activityType)) {
				intent.setClass(GyPcardChargeActivity.this,
						GyRechargeActivity.class);
				intent.putExtra("client_id", getIntent()
						.getStringExtra("client_id"));
				intent.putExtra("extend_id", getIntent()
						.getStringExtra("extend_id"));
				intent.putExtra("client_key", getIntent()
						.getStringExtra("client_key"));
				intent.putExtra("account", getIntent()
						.getStringExtra("account"));
				intent.putExtra("access_token",
						getIntent().getStringExtra(
								"access_token"));
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
				finish();
			} else {
				intent.setClass(GyPcardChargeActivity.this,
						GyGybChargeActivity.class);
				intent.putExtra("client_id", getIntent()
						.getStringExtra("client_id"));
				intent.putExtra("extend_id", getIntent()
						.getStringExtra("extend_id"));
				intent.putExtra("client_key", getIntent()
						.getStringExtra("client_key"));
				intent.putExtra("account", getIntent()
						.getStringExtra("account"));
				intent.putExtra("access_token",
						getIntent().getStringExtra(
								"access_token"));
				intent.putExtras(getIntent().getExtras());
				startActivity(intent);
				finish();
			}
		}
	}

	/**
	 * 手机回退键
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {// 重写onKeyUp
		// The back key on release routes through backToCharge, which finishes this screen; super
		// still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) // 如果是后退键
		{
			backToCharge("back");
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 点击刷新按钮
	 */
	public void onRefreshBalance(View sender) {
		loading();
		// Reads the same extras the charge uses, plus order fields.
		getUserInfo(getIntent().getExtras());
	}

	/**
	 * 获取新的验证码图片及其Cookie
	 */
	private void GetVerifyImage() {
		// Blocks on network I/O, so it is called only from worker threads; callers post code 45
		// after it returns, whether or not it succeeded.
		try {
			URL url = new URL("https://pay-api.example/pay/Captcha/Create");
			AppHelper.logD("onclick create");
			HttpURLConnection httpUrlConn = (HttpURLConnection) url
					.openConnection();
			String[] UrlCookieS = httpUrlConn.getHeaderField("Set-Cookie")
					.split(";");
			InputStream is = httpUrlConn.getInputStream();
			Bitmap bit = BitmapFactory.decodeStream(is);
			// Replaces image and cookie at index 0, or adds them when none has loaded yet. If the
			// fetch fails, the old pair stays in place.
			if (bitmapList.isEmpty()) {
				bitmapList.add(bit);
				bitCookie.add(UrlCookieS[0]);
			} else {
				bitmapList.set(0, bit);
				bitCookie.set(0, UrlCookieS[0]);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 充值
	 */
	public void pCardCharge(final int completeCode, String EditPcardNo,String EditPcardPwd,String VerifyCode,String type,String value,
			Handler handler) {
		// Builds the form, signs it, posts it with the captcha cookie and maps the outcome: no
		// content gives 46, status 200 gives completeCode (50 from onCharge), any other status
		// gives 49 with the parsed body.
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();

			HashMap<String, String> header = new HashMap<String, String>();
			header.put("client_id",
					bundle.getString("client_id"));
			header.put("token",
					bundle.getString("access_token"));
			header.put("platform_id",
					bundle.getString("extend_id"));
			header.put("user_ip", Util.getIP());
			header.put("from_type",
					"M");
			header.put("card_no", EditPcardNo);
			
			try {
				//先进行aes加密，再转成base64，再替换字符
				String encodePwd = Base64.encodeToString(
						Aes.encrypt(EditPcardPwd.getBytes("UTF-8"),
								getIntent().getStringExtra(
										"client_key")),
						Base64.NO_WRAP);
				// The Base64 text is made URL-safe: "/" to "_", "+" to "-", padding dropped, so
				// "ab+/cd==" becomes "ab-_cd". If encoding or encryption throws, card_pwd is left
				// out of the form.
				encodePwd =encodePwd.replace("/", "_");
				encodePwd=encodePwd.replace("+", "-");
				
				encodePwd=encodePwd.replace("=", "");
				header.put("card_pwd", encodePwd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}
			header.put("captcha_code", VerifyCode);
			header.put("card_type", type);
			header.put("card_value", value);
			
			header.put("common_param", "commonParam");
			// Unix time in whole seconds.
			header.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));
			// Added after every signed field, so the signed string is "/mcard/pay/?" plus
			// UrlHelper.signString of the fields above; sign and sign_type themselves are not in
			// it.
			header.put(
					"sign",
					MD5.sign(
							"/mcard/pay/" + "?"
									+ UrlHelper.signString(header),
							getIntent().getStringExtra(
									"client_key"),
							"UTF-8"));
			header.put("sign_type", GyyxConfig.SIGN_TYPE);

			// The cookie paired with the captcha the user just typed; none before one has loaded.
			String urlCookie = bitCookie.isEmpty() ? "" : bitCookie.get(0);
			// Fields are sent URL-encoded by UrlHelper.encodeQueryString.
			RestResult restResult = NetHelper.gyyxApiRequest(
					"POST",
					"https://pay-api.example/mcard/pay/",
					UrlHelper.encodeQueryString(header), urlCookie);
			if (restResult.getContent() == null) {
				Message message = handler
						.obtainMessage(46,
								"error_request");
				handler.sendMessage(message);
			} else {
				// The body is parsed before the status is checked, so a non-JSON reply lands in
				// the catch as code 46 whatever its status.
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == 200) {
					Message message = handler.obtainMessage(completeCode, json);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(49, json);
					handler.sendMessage(message);
				}
			}

		} catch (JSONException e) {
			Message message = handler.obtainMessage(46,
					"error_data_format");
			handler.sendMessage(message);
		}
	}

	/**
	 * 发送订单请求
	 */
	private void getUserInfo(Bundle bundle) {
		// Without a network, code 0 is sent; the handler has no case for it, so only stopLoading
		// runs.
		if (!AppHelper.isNetworkAvailable(this)) {
			handler.sendEmptyMessage(0);
		} else {
			loading();
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("client_id",
					bundle.getString("client_id"));
			param.put("game_order_no",
					bundle.getString("order_no"));
			param.put("token",
					bundle.getString("access_token"));
			param.put("platform_id",
					bundle.getString("extend_id"));
			param.put("user_ip", Util.getIP());
			param.put("rmb",
					"1");
			param.put("server_flag",
					getIntent().getStringExtra("server_flag"));
			param.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));

			param.put("notify_url",
					bundle.getString("notify_url"));
			param.put("common_param",
					bundle.getString("privatedata"));
			// Same signing pattern as the charge, over "/api/order/?" with the client key from the
			// bundle.
			param.put(
					"sign",
					MD5.sign(
							"/api/order/" + "?"
									+ UrlHelper.signString(param),
							bundle.getString("client_key"),
							"UTF-8"));
			param.put("sign_type", GyyxConfig.SIGN_TYPE);

			new Thread() {
				@Override
				public void run() {
					// The handler has no case for 1 or 2, so the reply (also a 403, sent as 2)
					// only clears the loading state.
					Request("POST",
							"https://mobile-api.example/api/order/", param,
							1,
							2,
							"Message");
				}
			}.start();
		}
	}

	/**
	 * 发送HTTP请求
	 */
	private void Request(final String method, final String uri,
			HashMap<String, String> param, int doneWhat, int errorWhat,
			String messageKey) {
		// Posts without a cookie. Status 200 or 201 sends doneWhat with the JSON; 403 with
		// doneWhat 1 sends an empty errorWhat; otherwise errorWhat carries "error_" plus the
		// lowercased messageKey value, e.g. Message "Timeout" becomes "error_timeout".
		RestResult restResult = NetHelper.gyyxApiRequest(
				method, uri,
				UrlHelper.encodeQueryString(param));
		if (restResult.getContent() == null) {
			Message message = handler.obtainMessage(errorWhat,
					"error_request");
			handler.sendMessage(message);
		} else {
			try {
				JSONObject json = new JSONObject(restResult.getContent());
				if (restResult.getStatusCode() == 200
						|| restResult.getStatusCode() == 201) {
					Message message = handler.obtainMessage(doneWhat, json);
					handler.sendMessage(message);
				} else if (doneWhat == 1
						&& restResult.getStatusCode() == 403) { // 此时只停止加载
					handler.sendEmptyMessage(errorWhat);
				} else {
					// getString throws when messageKey is missing; the catch turns that into
					// "error_data_format".
					Message message = handler.obtainMessage(errorWhat, "error_"
							+ json.getString(messageKey).toLowerCase());
					handler.sendMessage(message);
				}
			} catch (JSONException e) {
				Message message = handler.obtainMessage(errorWhat,
						"error_data_format");
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * 停止加载
	 */
	private void stopLoading() {
		// Touches views, so it is called only from the main thread: the handler, click handlers
		// and onCreate. The captcha field and the radio buttons are never disabled by loading.
		pbLoading.setVisibility(View.GONE);
		etPcardNo.setEnabled(true);
		tvBack.setEnabled(true);
		etPcardPwd.setEnabled(true);
		btnCharge.setEnabled(true);
	}

	/**
	 * 加载中显示加载控件
	 */
	private void loading() {
		pbLoading.setVisibility(View.VISIBLE);
		etPcardNo.setEnabled(false);
		tvBack.setEnabled(false);
		etPcardPwd.setEnabled(false);
		btnCharge.setEnabled(false);
	}
}
