/*
 * Shows the gy_activity_non_reg_auth_phone layout, locked to the intent's "orientation" extra,
 * which defaults to landscape and is reapplied on every configuration change. Back simply finishes
 * the screen.
 */
package cn.mividor.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.RHelper;

public class GyNonRegAuthPhoneActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		this.setRequestedOrientation(this.getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
		super.onCreate(savedInstanceState);
		setContentView(RHelper.getLayoutResIDByName(this,"gy_activity_non_reg_auth_phone"));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.setRequestedOrientation(this.getIntent().getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}
	
	public void onBack(View v) {
		finish();
	}
	
	public void onRegAccount(View v) {
		Intent intent = getIntent();		
		// Passes the same orientation to positive on the GyyxMobile instance, obtained with
		// GyyxMobile.activity and empty strings.
		GyyxMobile.getInstance(GyyxMobile.activity,"", "", "").positive(intent.getIntExtra("orientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
	}
}
