/*
 * Confirms binding a phone number to the signed-in account with an SMS code. On start it decrypts
 * the stored token and loads the account name on a background thread, while a one-second countdown
 * keeps the resend button disabled. The send and confirm buttons start background calls on
 * GAuthPhone. Every result returns to the UI thread through the shared handler, whose message
 * codes drive the progress bar, toasts, countdown restart and success dialog. The handler and
 * countDownRunable share the countdown field.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.module.GAuthPhone;
import cn.mividor.mobile.module.GLogin;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class GyAuthPhoneConfirmActivity extends Activity {

	private EditText etSmsCode;
	private TextView tvAuthPhoneConfirm;
	private Button btnSendSms;
	private ProgressBar pbLoading;
	private GAuthPhone gAuthPhone;
	private GLogin gLogin;
	/**
	 * Seconds left before resending is allowed; set from the intent or an SMS reply and
	 * decremented only by countDownRunable on the UI thread.
	 */
	private int countdown = 0;
	private TextView tvAccount;
	private TextView tvPhone;
	private LinearLayout layoutPhoneConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_auth_phone_confirm"));
		Intent intent = getIntent();
		setRequestedOrientation(intent.getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		// Both helpers are built from the client_id and client_key extras; client_key is also the
		// AES key for the stored token below.
		gAuthPhone = new GAuthPhone(getIntent().getStringExtra("client_id"),
				getIntent().getStringExtra("client_key"), "");
		gLogin = new GLogin(getIntent().getStringExtra("client_id"),
				getIntent().getStringExtra("client_key"), "");
		tvAccount = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_account"));
		tvPhone = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_phone"));
		layoutPhoneConfirm = (LinearLayout) findViewById(RHelper.getIdResIDByName(this, "layout_phoneconfim"));
		tvPhone.setText(transferPhone(intent.getStringExtra("phone")));
		etSmsCode = (EditText) findViewById(RHelper.getIdResIDByName(this, "et_sms_code"));
		tvAuthPhoneConfirm = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_auth_phone_confirm"));
		btnSendSms = (Button) findViewById(RHelper.getIdResIDByName(this, "btn_send_sms"));
		pbLoading = (ProgressBar) findViewById(RHelper.getIdResIDByName(this, "pb_loading"));
		pbLoading.setVisibility(View.GONE);
		// The button stays disabled and grey until the countdown drops below zero.
		btnSendSms.setEnabled(false);
		btnSendSms.setBackgroundColor(Color.rgb(187, 187, 187));
		countdown = getIntent().getIntExtra("countdown", 60);
		// post runs the first tick at once; later ticks reschedule themselves one second apart.
		handler.post(countDownRunable);

		// The stored token is Base64 text that AES-decrypts with client_key into the access token.
		// Any exception during decryption is reported as code 13, which only shows a toast.
		String token = getSharedPreferences("TokenPref", Context.MODE_PRIVATE)
				.getString("token", "");
		byte[] tokenBytes = Base64.decode(token);
		try {
			final String accessToken = new String(Aes.decrypt(tokenBytes,
					getIntent().getStringExtra("client_key")));
			// getUserInfo runs off the UI thread and reports back through handler with codes 12 or
			// 13.
			new Thread() {
				public void run() {
					// 12: user info loaded, 13: user info failed
					gLogin.getUserInfo(accessToken, 12, 13, null, handler);
				}
			}.start();
		} catch (Exception ex) {
			Message message = handler.obtainMessage(13, "error_data_format");
			handler.sendMessage(message);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the caller's orientation after a configuration change, so rotation does not
		// override it.
		setRequestedOrientation(getIntent().getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}

	public void onAuthPhone(View view) {
		// An empty code only shows a toast; no request is sent.
		if (etSmsCode.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(this, RHelper.getStringResNameByName(this, "gy_sms_code_empty"),
					Toast.LENGTH_LONG).show();
		} else {
			pbLoading.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// The outcome arrives on handler as code 16 or 17.
					gAuthPhone.authPhone(GyAuthPhoneConfirmActivity.this,
							getIntent().getStringExtra("phone"), etSmsCode
									.getText().toString(), handler);
				};
			}.start();
		}
	}

	public void onBack(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// Only the countdown is removed; messages from background threads can still arrive, hence
		// the isFinishing check under code 16.
		handler.removeCallbacks(countDownRunable);
		super.onDestroy();
	}

	public void onSendSms(View view) {
		// The button stays disabled while the request runs; code 19 re-enables it, and code 18
		// restarts the countdown.
		pbLoading.setVisibility(View.VISIBLE);
		tvAuthPhoneConfirm.setVisibility(View.INVISIBLE);
		btnSendSms.setEnabled(false);
		btnSendSms.setBackgroundColor(Color.rgb(187, 187, 187));
		new Thread() {
			public void run() {
				gAuthPhone.sendSms(GyAuthPhoneConfirmActivity.this,
						getIntent().getStringExtra("phone"), handler);
			};
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 18: // SMS sent
				tvAuthPhoneConfirm.setVisibility(View.VISIBLE);
				pbLoading.setVisibility(View.GONE);
				JSONObject json = (JSONObject) msg.obj;
				try {
					// The reply's Countdown sets the next wait; if the key is missing, the wait
					// falls back to 60 seconds.
					countdown = Integer.valueOf(json.getString("Countdown"));
				} catch (JSONException ex) {
					countdown = 60;
				}
				handler.post(countDownRunable);
				break;
			case 16: // phone bound
				pbLoading.setVisibility(View.GONE);
				// After back has closed the screen there is no window to show the dialog on.
				if (isFinishing()) {
					break;
				}
				final Dialog dialog = new Dialog(
						GyAuthPhoneConfirmActivity.this,
						RHelper.getStyleResIDByName(GyAuthPhoneConfirmActivity.this, "gyyx_dialog_white"));
				dialog.setContentView(RHelper.getLayoutResIDByName(GyAuthPhoneConfirmActivity.this,
						"gy_dialog_auth_phone_success"));
				Button btnKown = (Button) dialog.findViewById(RHelper.getIdResIDByName(
						GyAuthPhoneConfirmActivity.this, "btn_kown"));
				TextView dialogAccount = (TextView) dialog.findViewById(RHelper.getIdResIDByName(
						GyAuthPhoneConfirmActivity.this, "tv_account"));
				dialogAccount.setText(tvAccount.getText());
				TextView dialogPhone = (TextView) dialog.findViewById(RHelper.getIdResIDByName(
						GyAuthPhoneConfirmActivity.this, "tv_phone"));
				dialogPhone.setText(tvPhone.getText());
				btnKown.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Closing the dialog ends the screen with RESULT_CANCELED and no data.
						setResult(Activity.RESULT_CANCELED, null);
						finish();
					}
				});
				Window dialogWindow = dialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				// The dialog window is sized through Util.getInt from 400 (height) and 460
				// (width); the null background removes the default window frame.
				lp.height=Util.getInt(GyAuthPhoneConfirmActivity.this, 400);
				lp.width=Util.getInt(GyAuthPhoneConfirmActivity.this, 460);
				dialogWindow.setAttributes(lp);
				dialogWindow.setBackgroundDrawable(null);
				dialog.setCancelable(true);
				// The back key can dismiss the dialog, but a touch outside cannot; only the
				// dialog's button finishes the screen.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case 12: // user info loaded
				try {
					json = (JSONObject) msg.obj;
					// If the account key is missing, the same error toast appears as for code 13.
					tvAccount.setText(json.getString("account"));
				} catch (JSONException e) {
					Toast.makeText(GyAuthPhoneConfirmActivity.this,
							RHelper.getStringResNameByName(GyAuthPhoneConfirmActivity.this, "error_user_error"),
							Toast.LENGTH_LONG).show();
				}
				break;
			case 13: // user info failed
				Toast.makeText(GyAuthPhoneConfirmActivity.this,
						RHelper.getStringResNameByName(GyAuthPhoneConfirmActivity.this, "error_user_error"),
						Toast.LENGTH_LONG).show();
				break;
			case 17: // phone binding failed
				pbLoading.setVisibility(View.GONE);
				Toast.makeText(GyAuthPhoneConfirmActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			case 19: // SMS sending failed
				pbLoading.setVisibility(View.GONE);
				btnSendSms.setEnabled(true);
				Toast.makeText(GyAuthPhoneConfirmActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private Runnable countDownRunable = new Runnable() {
		public void run() {
			// Each tick shows the current value with the resend label, then decrements it. With
			// 60, the labels run 60 down to 1, one per second; the tick that shows 0 drops
			// countdown to -1 and at once replaces the label with the send text, so 0 is never
			// seen.
			btnSendSms
					.setText(countdown
							+ RHelper.getStringResNameByName(GyAuthPhoneConfirmActivity.this, "gy_re_send_sms"));
			countdown--;
			if (countdown < 0) {
				btnSendSms
						.setText(RHelper.getStringResNameByName(GyAuthPhoneConfirmActivity.this, "gy_send_sms"));
				btnSendSms.setEnabled(true);
				btnSendSms.setBackgroundResource(RHelper.getDrawableResIDByName(GyAuthPhoneConfirmActivity.this,
						"find_password_btn_icon"));
				btnSendSms.setPadding(6, 15, 6, 15);
				// No new post is made, so the chain stops; this also clears any other pending copy
				// of the runnable.
				handler.removeCallbacks(countDownRunable);
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};

	/**
	 * Keeps the first three and last two characters around six asterisks, e.g. "12345678901"
	 * becomes "123******01"; null, empty or values of up to four characters come back unchanged.
	 */
	private String transferPhone(String phone) {
		if (phone == null || phone.equalsIgnoreCase("") || phone.length() <= 4) {
			return phone;
		} else {
			phone = phone.substring(0, 3) + "******"
					+ phone.substring(phone.length() - 2, phone.length());
		}
		return phone;
	}
}
