/*
 * Runs a phone-binding screen: on creation it decrypts the access token kept in TokenPref and
 * fetches the user's account on a background thread, showing it when message 12 arrives. The
 * next-step button checks the number and sends an SMS code off the main thread. On success (18) it
 * opens GyAuthPhoneConfirmActivity with the phone, the client extras and a countdown. The failure
 * codes 13 and 19 only show toasts and leave the screen open.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.mividor.mobile.module.GAuthPhone;
import cn.mividor.mobile.module.GLogin;
import cn.mividor.mobile.utils.Aes;
import cn.mividor.mobile.utils.Base64;
import cn.mividor.mobile.utils.RHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class GyAuthPhoneActivity extends Activity {
	private GAuthPhone gAuthPhone;
	private GLogin gLogin;
	private EditText etPhone;
	private TextView tvAccount;
	private ProgressBar pbLoading;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 用户信息拉取成功
			case 12:
				try {
					JSONObject json = (JSONObject) msg.obj;
					tvAccount.setText(json.getString("account"));
				} catch (JSONException e) {
					Toast.makeText(GyAuthPhoneActivity.this, RHelper.getStringResNameByName(GyAuthPhoneActivity.this, "error_data_format"), Toast.LENGTH_LONG).show();
				}
				break;
			// 用户信息拉取失败
			case 13:
				Toast.makeText(GyAuthPhoneActivity.this, RHelper.getStringResNameByName(GyAuthPhoneActivity.this, "error_user_error"), Toast.LENGTH_LONG).show();
				break;
			// 发送验证码成功
			case 18:
				pbLoading.setVisibility(View.GONE);
				JSONObject jsonObj = (JSONObject) msg.obj;
				// 60 is kept when the reply has no numeric Countdown field, since the
				// JSONException below is ignored.
				int timeDown = 60;
				try {
					timeDown = jsonObj.getInt("Countdown");
				} catch (JSONException e) {
				}
				// The number is read from the field when the reply arrives, not when it was sent,
				// so an edit made while waiting is what the confirm screen gets.
				String phone = etPhone.getText().toString();
				Intent intent = new Intent();
				intent.setClass(GyAuthPhoneActivity.this, GyAuthPhoneConfirmActivity.class);
				intent.putExtra("phone", phone);
				intent.putExtra("client_id", getIntent().getStringExtra("client_id"));
				intent.putExtra("client_key", getIntent().getStringExtra("client_key"));
				// Defaults to landscape, matching this screen's own default.
				intent.putExtra("orientation", getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
				intent.putExtra("countdown", timeDown);
				startActivityForResult(intent, 0);
				break;
			// 发送验证码失败
			case 19:
				pbLoading.setVisibility(View.GONE);
				String message = (String) msg.obj;
				Toast.makeText(GyAuthPhoneActivity.this, message, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void onNextStep(View view) {
		// An empty field is rejected here; whitespace-only input falls through to the pattern
		// check and fails there.
		if(etPhone.getText().toString().equalsIgnoreCase("")) {
			Toast.makeText(this, RHelper.getStringResNameByName(this, "gy_phone_empty"), Toast.LENGTH_LONG).show();
		} else if(!isCellphone(etPhone.getText().toString())) {
			Toast.makeText(this, RHelper.getStringResNameByName(this, "gy_phone_error"), Toast.LENGTH_LONG).show();
		} else {
			pbLoading.setVisibility(View.VISIBLE);
			// sendSms gets the handler and is expected to answer with 18 or 19, and both cases
			// hide the progress bar shown here.
			new Thread() {
				public void run() {
					gAuthPhone.sendSms(GyAuthPhoneActivity.this, etPhone.getText().toString(), handler);
				}
			}.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_auth_phone"));
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		gAuthPhone = new GAuthPhone(getIntent().getStringExtra("client_id"), getIntent().getStringExtra("client_key"), "");
		gLogin = new GLogin(getIntent().getStringExtra("client_id"), getIntent().getStringExtra("client_key"), "");
		tvAccount = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_account"));
		etPhone = (EditText) findViewById(RHelper.getIdResIDByName(this, "et_phone"));
		pbLoading = (ProgressBar) findViewById(RHelper.getIdResIDByName(this, "pb_loading"));
		pbLoading.setVisibility(View.GONE);

		// Any failure in decoding or decrypting the stored token is caught and posted as 13, which
		// shows the user-error toast and keeps the screen open.
		try {
			SharedPreferences settings = getSharedPreferences("TokenPref", Context.MODE_PRIVATE);
			String token = settings.getString("token", "");
			byte[] resultBytes = Base64.decode(token);
			final String accessToken = new String(Aes.decrypt(resultBytes, getIntent().getStringExtra("client_key")));

			new Thread() {
				public void run() {
					// 12 and 13 are passed as the codes the handler treats as success and failure.
					gLogin.getUserInfo(accessToken, 12, 13, null, handler);
				}
			}.start();
		} catch (Exception e) {
			Message message = handler.obtainMessage(13, "error_data_format");
			handler.sendMessage(message);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setRequestedOrientation(getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED is also the result when the confirm screen sets none. Any other result
		// keeps this screen open.
		if(resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	public void onBack(View sender) {
		finish();
	}

	private static boolean isCellphone(String str) {
		// matches needs the whole string to fit: exactly 11 digits starting with 1, e.g.
		// 13812345678 passes, while +8613812345678 and 1381234567 fail.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
}
