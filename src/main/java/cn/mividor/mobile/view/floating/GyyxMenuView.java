/*
 * Dialog content for the floating menu: a centred vertical LinearLayout on a drawable background
 * holding five GyyxFloatButton rows whose labels come from string resources looked up through
 * RHelper. GyyxFloat wires each button's click listener through the setters after construction,
 * and a tap on the surrounding frame closes the menu.
 */
package cn.mividor.mobile.view.floating;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.mividor.mobile.utils.RHelper;

/**
 * 悬浮窗下的menu为显示5个按钮的部分
 *  
 */
public class GyyxMenuView extends FrameLayout {

	private Activity mContext;
	private GyyxFloatButton btnPositive;
	private GyyxFloatButton btnLogout;
	private GyyxFloatButton btnModifyPwd;
	private GyyxFloatButton btnAuthPhone;
	private GyyxFloatButton btnCharge;

	public GyyxMenuView(Activity context) {
		super(context);
		mContext = context;
		addViews();
		// Taps that no button consumes, including those on the background around the panel, reach
		// this frame and close the menu through the singleton.
		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GyyxFloat.getInstance(mContext).hideFloatingMenu();
			}
		});
	}

	public void setPositiveClickListener(OnClickListener listener) {
		btnPositive.getButton().setOnClickListener(listener);
	}

	public void setAuthPhoneClickListener(OnClickListener listener) {
		btnAuthPhone.getButton().setOnClickListener(listener);
	}

	public void setModifyPwdClickListener(OnClickListener listener) {
		btnModifyPwd.getButton().setOnClickListener(listener);
	}

	public void setLogOutClickListener(OnClickListener listener) {
		btnLogout.getButton().setOnClickListener(listener);
	}

	public void setGybChargeClickListener(OnClickListener listener) {
		btnCharge.getButton().setOnClickListener(listener);
	}

	/**
	 * Only the inner Button's visibility changes, because GyyxFloatButton overrides setVisibility;
	 * the row wrapper stays in the layout.
	 */
	public void setLogoutVisibility(int visibility) {
		btnLogout.setVisibility(visibility);
	}

	private void addViews() {
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		LinearLayout menu = new LinearLayout(getContext());
		menu.setBackgroundResource(RHelper.getDrawableResIDByName(mContext,
				"backbg002"));
		FrameLayout.LayoutParams menu_lp = new FrameLayout.LayoutParams(width,
				height);
		// The panel wraps its content and is centred in the frame through FrameLayout gravity.
		menu_lp.gravity = Gravity.CENTER;
		menu.setLayoutParams(menu_lp);
		menu.setOrientation(LinearLayout.VERTICAL);

		// Only this button is built with isFirst true, so it alone has no top margin.
		btnPositive = new GyyxFloatButton(mContext, true);
		btnPositive.setImageResources(RHelper.getDrawableResIDByName(mContext,
				"btnbg002"));
		btnPositive.setText(RHelper.getStringResNameByName(mContext,
				"gy_btn_account_register"));
		btnPositive.setTextColor(Color.WHITE);

		btnAuthPhone = new GyyxFloatButton(mContext, false);
		btnAuthPhone.setImageResources(RHelper.getDrawableResIDByName(mContext,
				"btnbg002"));
		btnAuthPhone.setText(RHelper.getStringResNameByName(mContext,
				"gy_tv_auth_phone_title"));
		btnAuthPhone.setTextColor(Color.WHITE);

		btnModifyPwd = new GyyxFloatButton(mContext, false);
		btnModifyPwd.setImageResources(RHelper.getDrawableResIDByName(mContext,
				"btnbg002"));
		btnModifyPwd.setText(RHelper.getStringResNameByName(mContext,
				"gy_tv_set_pwd_title"));
		btnModifyPwd.setTextColor(Color.WHITE);

		btnCharge = new GyyxFloatButton(mContext, false);
		btnCharge.setImageResources(RHelper.getDrawableResIDByName(mContext,
				"btnbg002"));
		btnCharge.setText(RHelper.getStringResNameByName(mContext,
				"gy_tv_gyb_charge"));
		btnCharge.setTextColor(Color.WHITE);

		btnLogout = new GyyxFloatButton(mContext, false);
		btnLogout.setImageResources(RHelper.getDrawableResIDByName(mContext,
				"btnbg002"));
		btnLogout.setText(RHelper.getStringResNameByName(mContext,
				"gy_security_logout"));
		btnLogout.setTextColor(Color.WHITE);

		// One LayoutParams instance is shared by all five rows, so changing it later would affect
		// every row.
		LinearLayout.LayoutParams grouplp = new LinearLayout.LayoutParams(
				width, height);
		grouplp.gravity = Gravity.CENTER_VERTICAL;
		btnPositive.setLayoutParams(grouplp);
		btnAuthPhone.setLayoutParams(grouplp);
		btnModifyPwd.setLayoutParams(grouplp);
		btnCharge.setLayoutParams(grouplp);
		btnLogout.setLayoutParams(grouplp);

		// The add order sets the top-to-bottom order of the buttons in the vertical panel.
		menu.addView(btnPositive);
		menu.addView(btnAuthPhone);
		menu.addView(btnModifyPwd);
		menu.addView(btnCharge);
		menu.addView(btnLogout);
		addView(menu);
	}
}
