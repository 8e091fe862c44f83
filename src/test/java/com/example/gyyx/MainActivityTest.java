package com.example.gyyx;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.RHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import run.Ui;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void initialiseThenLoginOpensTheAccountDialog() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		Ui.until(() -> GyyxMobile.activity == activity);
		buttons.getChildAt(1).performClick();
		Ui.until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (String[] button : new String[][] { { "btn_quick_login", "gy_btn_quick_login" },
				{ "btn_pass_login", "gy_btn_pass_login" }, { "btn_account_register", "gy_btn_account_register" } })
			assertEquals(button[0], RHelper.getStringResNameByName(activity, button[1]),
					((Button) dialog.findViewById(RHelper.getIdResIDByName(activity, button[0]))).getText().toString());
	}
}
