/*
 * Shows a purchase screen for the item, price and count passed in the launching intent, and
 * settles the purchase either from the account balance or through Alipay. Button handlers send
 * signed HTTP requests on worker threads. Each thread posts a numbered Message back to the
 * handler, which updates the views on the main thread and reports to the static listener. The
 * order number created for Alipay is kept in a field so that a later plugin-install broadcast can
 * retry the same payment. loading and stopLoading bracket each request by showing the progress bar
 * and toggling the controls.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.GyyxError;
import cn.mividor.mobile.GyyxListener;
import cn.mividor.mobile.module.GAlipay;
import cn.mividor.mobile.module.GyyxConfig;
import cn.mividor.mobile.utils.AppHelper;
import cn.mividor.mobile.utils.MD5;
import cn.mividor.mobile.utils.NetHelper;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.RestResult;
import cn.mividor.mobile.utils.UrlHelper;
import cn.mividor.mobile.utils.Util;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GyRechargeActivity extends Activity {
	/**
	 * Shared static callback that must be set before this activity starts, because every result,
	 * error and cancel path calls it.
	 */
	public static GyyxListener listener;
	/**
	 * Order number from the create-order response; case 6 reuses it when the Alipay plugin
	 * finishes installing.
	 */
	private String GyyxOrderNo;
	/**
	 * Whether the balance in the user-info response covers totalAmount.
	 */
	private boolean balanceEnough;
	private Button btnAlipay;
	private Button btnPay;
	private TextView tvRecharge;
	private TextView tvRefresh;
	private TextView tvBack;
	private ProgressBar pbLoading;
	private TextView tvUserId;
	private TextView tvBalance;
	private TextView tvOrderNo;
	private TextView tvItem;
	private TextView tvAmount;
	/**
	 * Dispatches on msg.what, which comes from worker threads and payment callbacks. Cases that
	 * end in break fall through to stopLoading below. Cases that return have already called
	 * finish.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 52: the order was created, so start Alipay with the returned order.
			case 52:
				handerCreateOrderSuccess(msg);
				break;
			// 53: order creation failed. obj is the error JSON, or a plain String when the request
			// or parse failed; in that case the cast throws and the generic failure toast is
			// shown.
			case 53:
				try {
					JSONObject json = (JSONObject) msg.obj;
					listener.onError(new GyyxError(
							"" + json.getString("ResultMessage").toLowerCase()));
					// IsShow decides between showing the server message, looked up as a string
					// resource name, and showing a fixed failure text.
					boolean isShow = json.getBoolean("IsShow");
					if (isShow) {
						Toast.makeText(GyRechargeActivity.this,
								RHelper.getStringResNameByName(
										GyRechargeActivity.this,
										json.getString("ResultMessage")),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								GyRechargeActivity.this,
								RHelper.getStringResNameByName(
										GyRechargeActivity.this, "光宇币兑换失败"),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException | ClassCastException ex) {
					Toast.makeText(GyRechargeActivity.this,
							RHelper.getStringResNameByName(
									GyRechargeActivity.this, "光宇币兑换失败"),
							Toast.LENGTH_LONG).show();
				}
				finish();
				break;

			case 54:
				handerGetBalanceSuccess(msg);
				break;
			// 0: no network was available when the balance request was about to start.
			case 0:
				stopLoading();
				listener.onError(new GyyxError("error_no_network"));
				Toast.makeText(
						GyRechargeActivity.this,
						RHelper.getStringResNameByName(GyRechargeActivity.this,
								"error_no_net_work"), Toast.LENGTH_LONG).show();
				break;
			// 1: user info. The Token in the response must match the access_token extra, otherwise
			// the data is rejected.
			case 1: // 获取用户信息
				try {
					JSONObject json = (JSONObject) msg.obj;
					String accessToken = getIntent().getStringExtra(
							"access_token");
					if (!accessToken.equalsIgnoreCase(json.getString("Token"))) {
						listener.onError(new GyyxError("error_data_format"));
						Toast.makeText(GyRechargeActivity.this,
								RHelper.getStringResNameByName(
										GyRechargeActivity.this,
										"error_data_format"), Toast.LENGTH_LONG)
								.show();
						return;
					}
					tvUserId.setText(json.getString("Account"));
					double balance = json.getDouble("UserMoneycount");
					tvBalance.setText((String.format("%.2f", balance)));
					// For example, price 12.50 × count 4 = 50.00 against a balance of 49.99 leaves
					// balanceEnough false.
					balanceEnough = totalAmount(getIntent()) <= balance;
				} catch (JSONException ex) {
					listener.onError(new GyyxError("error_data_format"));
					Toast.makeText(
							GyRechargeActivity.this,
							RHelper.getStringResNameByName(
									GyRechargeActivity.this,
									"error_data_format"), Toast.LENGTH_LONG)
							.show();
				}
				break;
			case 2:
			// 2 and 4: the balance exchange failed. This works like case 53, except that the
			// server message is shown directly instead of through a resource lookup.
			case 4: // 光宇币兑换失败
				try {
					JSONObject json = (JSONObject) msg.obj;
					listener.onError(new GyyxError("" + json.getString("ResultMessage").toLowerCase()));
					boolean isShow = json.getBoolean("IsShow");
					if (isShow) {
						Toast.makeText(GyRechargeActivity.this,json.getString("ResultMessage"),Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(GyRechargeActivity.this, "光宇币兑换失败", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException | ClassCastException ex) {
					Toast.makeText(GyRechargeActivity.this, "光宇币兑换失败", Toast.LENGTH_LONG).show();
				}
				finish();
				return;
			// 3: the exchange succeeded. The response fields go to the listener, and CommonParam
			// is returned under the key privatedata.
			case 3: // 光宇币兑换成功
				try {
					JSONObject json = (JSONObject) msg.obj;
					Bundle bundle = new Bundle();
					bundle.putString("GameOrderNo", json.getString("GameOrderNo"));
					bundle.putString("GyyxOrderNo", json.getString("GyyxOrderNo"));
					bundle.putDouble("RmbYuan", json.getDouble("RmbYuan"));
					bundle.putString("privatedata",json.getString("CommonParam"));
					listener.onComplete(bundle);
				} catch (JSONException ex) {
					listener.onError(new GyyxError("error_data_format"));
					Toast.makeText(GyRechargeActivity.this,RHelper.getStringResNameByName(GyRechargeActivity.this,"error_data_format"), Toast.LENGTH_LONG).show();
				}
				finish();
				return;
			// 5: result from GAlipay. A result_sign of -1 means the user cancelled and 0 means an
			// error. Any other value counts as a finished flow, judged by resultStatus and
			// success.
			case 5: { // 支付宝支付结果
				Bundle data = msg.getData();
				Log.i("----->", "222222222222222222" + data);
				int result = data.getInt("result_sign"); // -1,取消;0,支付失败
				if (result == -1) {	// 用户选择了取消
					listener.onCancel();
				} else if (result == 0) {// 支付过程出现错误
					listener.onError(new GyyxError("0000"));
				} else {
					String resultStatus = data.getString("resultStatus");
					// Completion is reported only when resultStatus is "9000" and success is true.
					// The order number and private data come from the launching intent; the amount
					// comes from the payment data.
					if ("9000".equalsIgnoreCase(resultStatus) && data.getBoolean("success")) {	// 支付成功
						Bundle bundle = new Bundle();
						bundle.putString(
								"GyyxOrderNo",
								getIntent().getStringExtra("order_no"));
						bundle.putDouble("RmbYuan",
								data.getDouble("total_fee"));
						bundle.putString(
								"privatedata",
								getIntent().getStringExtra(
										"privatedata"));
						listener.onComplete(bundle);
					} else {
						listener.onError(new GyyxError(resultStatus));
					}
				}
				finish();// 关闭充值界面
				return;
			}
			// 6: the plugin is missing. Wait for a package-added broadcast, and once that package
			// arrives retry the payment with the stored order number. The receiver unregisters
			// itself so that it fires only once.
			case 6: {// 支付宝插件安装
				IntentFilter filter = new IntentFilter(
						Intent.ACTION_PACKAGE_ADDED);
				filter.addDataScheme("package");
				registerReceiver(new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						if (TextUtils.equals(intent.getDataString(),
								"package:com.alipay.android.app")) {// 如果安装的是支付宝插件
							// 删除
							unregisterReceiver(this);
							new GAlipay(GyRechargeActivity.this).pay(
									GyyxOrderNo,
									"http://api.pay.vendor.example/alipaydirect/callback/",
									getIntent().getStringExtra("item"),
									(String) tvItem.getText(),
									totalAmount(getIntent()), handler);
						}
					}
				}, filter);
				break;
			}
			}
			stopLoading();
			super.handleMessage(msg);
		};
	};

	/**
	 * Shows RmbYuan from a successful balance response. Any parse or cast failure is only printed;
	 * the handler clears the loading state after this returns either way.
	 */
	private void handerGetBalanceSuccess(android.os.Message msg) {
		try {
	        JSONObject json = (JSONObject) msg.obj;
			tvBalance.setText(json.getString("RmbYuan"));
			stopLoading();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Stores the returned order number first so that case 6 can reuse it. Then starts the Alipay
	 * payment with the server's callback URL, passing the handler so that GAlipay can report back.
	 */
	private void handerCreateOrderSuccess(android.os.Message msg) {
		try {
			JSONObject json = (JSONObject) msg.obj;
	        GyyxOrderNo = json.getString("GyyxOrderNo");
			new GAlipay(GyRechargeActivity.this).pay(
					json.getString("GyyxOrderNo"),
					json.getString("BandCallBackUrl"),
					getIntent().getStringExtra("item"),
					(String) tvItem.getText(), totalAmount(getIntent()),
					handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		stopLoading();

	}

	/**
	 * The orientation is requested from the orientation extra before super.onCreate, defaulting to
	 * portrait. totalAmount validates price and count. If they are out of range it finishes the
	 * activity and returns 0, which also skips the balance request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 设置屏幕方向
		Intent intent = getIntent();
		setRequestedOrientation(intent.getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(GyRechargeActivity.this, "gy_activity_recharge"));
		btnAlipay = (Button) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "btn_pay_with_zfb"));
		btnPay = (Button) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "btn_pay_with_blance"));
		tvRecharge = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_recharge"));
		tvRefresh = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_refresh_balance"));
		tvBack = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_back"));
		pbLoading = (ProgressBar) findViewById(RHelper
				.getIdResIDByName(GyRechargeActivity.this,
						"recharge_pb_loading"));
		tvUserId = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_user_id"));
		tvBalance = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_balance"));
		tvOrderNo = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_order_no"));
		tvItem = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_item"));
		// Shows the item name and count, such as "Gem × 3"; a missing count shows 0.
		tvItem.setText(intent.getStringExtra("item") + " × " + intent.getIntExtra("count", 0));
		tvAmount = (TextView) findViewById(RHelper.getIdResIDByName(
				GyRechargeActivity.this, "tv_amount"));
		stopLoading();
		double total = totalAmount(getIntent());
		tvAmount.setText((String.format("%.2f", total)));

		tvUserId.setText(intent.getExtras().getString("account"));
		tvOrderNo.setText(intent.getExtras().getString("order_no"));
		// 获取用户余额
		if (total > 0) {
			Bundle bundle = intent.getExtras();
			getUserBalance(bundle);
		}
	}

	/**
	 * Reapplies the requested orientation after any configuration change so that rotation does not
	 * override it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(getIntent().getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
	}

	/**
	 * Runs on the worker thread started by onAlipay. Builds the create-order parameters, signs
	 * them, then posts 52 with the response JSON on HTTP 200 and 53 otherwise.
	 */
	private void getOrderInfo() {
		try {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("client_id", bundle.getString("client_id"));
			headerParams.put("game_order_no", bundle.getString("order_no"));
			headerParams.put("token", bundle.getString("access_token"));
			headerParams.put("platform_id", bundle.getString("extend_id"));
			headerParams.put("user_ip", Util.getIP());
			headerParams.put("rmb", (String) tvAmount.getText());
			headerParams.put("server_flag", getIntent().getStringExtra("server_flag"));
			headerParams.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));
			headerParams.put("notify_url", bundle.getString("notify_url"));
			headerParams.put("from_type", "M");
			headerParams.put("common_param",
					bundle.getString("privatedata"));

			// 生成sign
			String uri = "/alipaydirect/createorder/?"
					+ UrlHelper.signString(headerParams);
			// The signature covers the API path plus the parameter string from signString, keyed
			// with client_key. sign and sign_type are added afterwards, so they stay outside the
			// signed text.
			String sign = MD5.sign(uri, bundle.getString("client_key"), "UTF-8");
			headerParams.put("sign", sign);
			headerParams.put("sign_type", GyyxConfig.SIGN_TYPE);

			RestResult result = NetHelper
					.gyyxApiRequest("POST", "http://api.pay.vendor.example/alipaydirect/createorder/",
							UrlHelper.encodeQueryString(headerParams));
			// 请求失败
			if (result.getContent() == null) {
				// No content means the request itself failed. The String payload makes case 53
				// fall back to its generic message.
				android.os.Message msg = handler.obtainMessage(53,
						"error_request");
				handler.sendMessage(msg);
			} else {
				JSONObject json = new JSONObject(result.getContent());
				if (result.getStatusCode() == 200) {
					android.os.Message msg = handler.obtainMessage(52, json);
					handler.sendMessage(msg);
				} else {
					android.os.Message msg = handler.obtainMessage(53, json);
					handler.sendMessage(msg);
				}
			}
		} catch (JSONException ex) {
			android.os.Message msg = handler.obtainMessage(53,
					"error_data_format");
			handler.sendMessage(msg);
		}
	}
	// 获取用户余额
	public void getUserBalance(Bundle bundle) {
		// Reads the credentials from the launching extras. With a network, it shows loading and
		// fetches the balance on a new thread, posting 54 on HTTP 200 or 201 and 55 otherwise.
		// Without a network, it posts 0.
		String clientId = bundle.getString("client_id");
		String token = bundle.getString("access_token");
		String clientKey = bundle.getString("client_key");
		if (AppHelper.isNetworkAvailable(GyRechargeActivity.this)) { // 访问接口
			loading();
			final HashMap<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("client_id", clientId);
			headerParams.put("token", token);
			headerParams.put("timestamp",
					String.valueOf(System.currentTimeMillis() / 1000));
			// An empty common_param is still part of the signed string.
			headerParams.put("common_param", "");

			// 生成sign
			String uri = "/user/balance/?" + UrlHelper.signString(headerParams);
			String sign = MD5.sign(uri, clientKey, "UTF-8");
			headerParams.put("sign", sign);
			headerParams.put("sign_type", GyyxConfig.SIGN_TYPE);
			new Thread() {
				public void run() {
					RestResult result = NetHelper
							.gyyxApiRequest(
									"GET",
									"http://api.account.vendor.example/user/balance/",
									UrlHelper.encodeQueryString(headerParams));
					// 请求失败
					if (result.getContent() == null) {
						android.os.Message msg = handler.obtainMessage(55,"error_request");
						handler.sendMessage(msg);
					} else {
						try {
							JSONObject json = new JSONObject(result.getContent());
							if ((result.getStatusCode() == HttpURLConnection.HTTP_OK) || result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
								android.os.Message msg = handler.obtainMessage(54,json);
								handler.sendMessage(msg);
							} else {
								android.os.Message msg = handler.obtainMessage(55,"error_"+ json.getString("ResultMessage").toLowerCase());
								handler.sendMessage(msg);
							}
						} catch (JSONException ex) {
							android.os.Message msg = handler.obtainMessage(55,"error_data_format");
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Wired from the layout; reports a cancel before closing.
	 */
	public void onBack(View sender) {
		listener.onCancel();
		finish();
	}

	/**
	 * Back reports a cancel here, then the default handling closes the activity.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listener.onCancel();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Repeats the balance request made at startup, using the current intent extras.
	 */
	public void onRefreshBalance(View sender) {
		loading();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		getUserBalance(bundle);
	}

	/**
	 * Hands the purchase to GyGybChargeActivity. The credentials are copied explicitly,
	 * activity_type marks where the request came from, and putExtras then copies every original
	 * extra as well. This screen closes without notifying the listener.
	 */
	public void onRecharge(View sender) {

		Intent i = new Intent();
		i.setClass(GyRechargeActivity.this, GyGybChargeActivity.class);
		i.putExtra("client_id", getIntent().getStringExtra("client_id"));
		i.putExtra("extend_id", getIntent().getStringExtra("extend_id"));
		i.putExtra("client_key", getIntent().getStringExtra("client_key"));
		i.putExtra("account", getIntent().getStringExtra("account"));
		i.putExtra("activity_type", "GyRecharge");
		i.putExtra("access_token", getIntent().getStringExtra("access_token"));
		i.putExtras(getIntent().getExtras());
		startActivity(i);
		this.finish();
	}

	/**
	 * Asks for confirmation and shows the formatted total. The positive button carries the cancel
	 * label and no action; the negative button, labelled OK, runs the exchange.
	 */
	public void onPay(View sender) {
    	AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(RHelper.getStringResNameByName(GyRechargeActivity.this,
							"gy_pay_tips_title"));
		ab.setMessage(String.format(RHelper.getStringResNameByName(
				GyRechargeActivity.this, "gy_pay_tips_body"),
				totalAmount(getIntent())));
		ab.setPositiveButton(android.R.string.cancel,
				null);
		ab.setNegativeButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog,int which) {
										loading();
										Intent intent = getIntent();
										Bundle bundle = intent.getExtras();
										final HashMap<String, String> headerParams = new HashMap<String, String>();
										headerParams.put("client_id",bundle.getString("client_id"));
										headerParams.put("game_order_no",bundle.getString("order_no"));
										headerParams.put("token",bundle.getString("access_token"));
										headerParams.put("platform_id",bundle.getString("extend_id"));
										headerParams.put("user_ip", Util.getIP());
										headerParams.put("rmb",(String) tvAmount.getText());
										headerParams.put("server_flag",getIntent().getStringExtra("server_flag"));
										headerParams.put("timestamp",String.valueOf(System.currentTimeMillis() / 1000));
										headerParams.put("notify_url",bundle.getString("notify_url"));
										headerParams.put("from_type", "M");
										headerParams.put("common_param",bundle.getString("privatedata"));
										headerParams.put("timestamp",String.valueOf(System.currentTimeMillis()/ 1000));
										// 签名
										String uri = "/gyb/change/?"+ UrlHelper.signString(headerParams);
										String sign = MD5.sign(uri,getIntent().getStringExtra("client_key"),"UTF-8");
										headerParams.put("sign", sign);
										headerParams.put("sign_type",GyyxConfig.SIGN_TYPE);
										// 请求服务器兑换
										new Thread() {
											public void run() {
												RestResult result = NetHelper.gyyxApiRequest("POST","http://api.change.vendor.example/gyb/change/",UrlHelper.encodeQueryString(headerParams));
												// 请求失败
												if (result.getContent() == null) {
													Log.i("----->", "639");
													android.os.Message msg = handler.obtainMessage(4,"error_request");
													handler.sendMessage(msg);
												} else {
													try {
														JSONObject json = new JSONObject(result.getContent());
														if ((result.getStatusCode() == 200) || (result.getStatusCode() == 201)) {
															Log.i("----->", "654");
															android.os.Message msg = handler.obtainMessage(3,json);
															handler.sendMessage(msg);
														} else {
															Log.i("----->", "661");
															android.os.Message msg = handler.obtainMessage(4,json);
															handler.sendMessage(msg);
														}
													} catch (JSONException ex) {
														Log.i("----->", "669");
														android.os.Message msg = handler.obtainMessage(4,"error_data_format");
														handler.sendMessage(msg);
													}
												}
											}
										}.start();
									}});
		ab.show();
	}

	/**
	 * Android forbids network calls on the main thread, so order creation runs on a new thread and
	 * reports back through the handler.
	 */
	public void onAlipay(View sender) {
		loading();
		new Thread() {
			public void run() {
				getOrderInfo();
			}
		}.start();
	}

	private void handleCreateOrderSuccess(Activity activity,
			android.os.Message msg, final GyyxListener listener, int orientation) {
	}

	/**
	 * The price extra is converted through its decimal string and truncated to two places before
	 * multiplying; for example 12.345 becomes 12.34, and with count 3 gives about 37.02. Price
	 * must be in (0, 10000], count in 1..100, and the product at most 999999.99, so price 10000
	 * with count 100 gives 1000000 and is rejected. A rejection reports error_amount, shows a
	 * toast, finishes and returns 0, and it repeats on every call.
	 */
	@SuppressWarnings("deprecation")
	private double totalAmount(Intent intent) {		
		double price = new BigDecimal(String.valueOf(intent.getDoubleExtra("price",0.0))).setScale(2,BigDecimal.ROUND_DOWN).doubleValue();
		int count = intent.getIntExtra("count", 0);
		double total = price * count;
		// 价格和数量不在指定范围内
		if ((price <= 0 || price > 10000) || (count <= 0 || count > 100)|| 999999.99 < total) {
			listener.onError(new GyyxError("error_amount"));
			Toast.makeText(GyRechargeActivity.this, RHelper.getStringResNameByName(GyRechargeActivity.this, "error_ammount"), Toast.LENGTH_LONG).show();
			finish();
			return 0;
		}
		return total;
	}

	/**
	 * Hides the progress bar and re-enables every action view.
	 */
	private void stopLoading() {
		pbLoading.setVisibility(View.GONE);
		btnAlipay.setEnabled(true);
		tvBack.setEnabled(true);
		btnPay.setEnabled(true);
		tvRecharge.setEnabled(true);
		tvRefresh.setEnabled(true);
	}

	/**
	 * Shows progress and disables the payment, back and recharge controls while a request is in
	 * flight.
	 */
	private void loading() {
		pbLoading.setVisibility(View.VISIBLE);
		btnAlipay.setEnabled(false);
		tvBack.setEnabled(false);
		btnPay.setEnabled(false);
		tvRecharge.setEnabled(false);
	}
}
