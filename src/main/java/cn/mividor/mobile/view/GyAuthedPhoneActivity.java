/*
 * Shows the account and its already bound phone number, both passed in as intent extras, with the
 * number already masked by the caller. The screen locks to the orientation extra and closes on
 * back.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mividor.mobile.utils.RHelper;

public class GyAuthedPhoneActivity extends Activity {

	private TextView tvAccount;
	private TextView tvPhone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Orientation comes from the caller and defaults to landscape.
		setRequestedOrientation(intent.getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		setContentView(RHelper.getLayoutResIDByName(this, "gy_activity_authed_phone"));
		tvAccount = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_account"));
		tvPhone = (TextView) findViewById(RHelper.getIdResIDByName(this, "tv_phone"));
		tvAccount.setText(intent.getStringExtra("Account"));
		tvPhone.setText(intent.getStringExtra("PhoneNumberMask"));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplied after each configuration change so rotation cannot override it.
		setRequestedOrientation(getIntent().getIntExtra("orientation",
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}

	public void onBack(View sender) {
		this.finish();
	}
}
