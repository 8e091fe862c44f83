/*
 * Singleton that adds the draggable GyyxFloatView as its own window and shows a five-button
 * GyyxMenuView in a Dialog, which GyyxGestureListener toggles on a confirmed tap. Two flags make
 * each show and hide call do nothing when already in that state, and the dialog's dismiss listener
 * keeps the menu flag in step with closes made elsewhere. Menu buttons call into GyyxMobile;
 * destroy unregisters the view's receiver, removes both windows and clears the singleton.
 */
package cn.mividor.mobile.view.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.mividor.mobile.GyyxMobile;
import cn.mividor.mobile.utils.RHelper;
import cn.mividor.mobile.utils.Util;

/**
 * 悬浮窗-------单例
 */
public class GyyxFloat {

	private WindowManager wm = null;
	private GyyxFloatView myFV = null;
	private GyyxMenuView myMenu = null;
	private Dialog dialog = null;

	/** 判断是否显示着的标记(悬浮按钮) */
	private boolean isShowingFloatingButton = false;
	/** 判断是否显示着的标记(悬浮按钮所形成的那个五个项目的菜单 此处的菜单是自己设计的作为窗口) */
	private boolean isShowingFloatingMenu = false;
	private Activity activity = null;
	private static GyyxFloat gyyxFloat = null;
    /**
     * Logout button visibility applied the next time the menu is built; it starts at 0, which
     * equals View.VISIBLE.
     */
    private int visibility;
	
	private GyyxFloat(Activity activity) {
		this.activity = activity;
		wm = (WindowManager) activity.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Only the first call's activity is kept; later calls return the same object whatever activity
	 * they pass, until destroy sets the field back to null.
	 */
	public static GyyxFloat getInstance(Activity activity) {
		if (gyyxFloat == null) {
			gyyxFloat = new GyyxFloat(activity);
		}
		return gyyxFloat;
	}
	
	/**
	 * The view is created once and reused, and x and y in the shared params are never reset here,
	 * so a re-shown button appears where it was last dropped.
	 */
	public void showFloatingButton() {
		if (!isShowingFloatingButton) {
			if (myFV == null)
				myFV = new GyyxFloatView(activity);
			WindowManager.LayoutParams wmParams = GyyxApplication
					.getMywmParams();
			wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			wmParams.format = PixelFormat.RGBA_8888;
			// Touches outside the button go to the windows behind it, and the button never takes
			// key focus.
			wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			wmParams.gravity = Gravity.TOP | Gravity.LEFT;
			wmParams.width = Util.getInt(activity, 80);
            wmParams.height = Util.getInt(activity, 80);
			wmParams.format = PixelFormat.RGBA_8888;
			wm.addView(myFV, wmParams);
			isShowingFloatingButton = true;
		}
	}
	
	public boolean isShowingFloatingButton() {
		return isShowingFloatingButton;
	}
	
	public boolean isShowingFloatingMenu() {
		return isShowingFloatingMenu;
	}
	
	public void hideFloatingButton() {
		if (isShowingFloatingButton) {
			if (isShowingFloatingButton && myFV != null)
				wm.removeView(myFV);
			isShowingFloatingButton = false;
		}
	}
	
	/**浮点按钮所形成的那个五个项目的菜单 此处的菜单是自己设计的作为窗口**/
	public void showFloatingMenu() {
		if (!isShowingFloatingMenu) {
			// A new Dialog and menu view are built on every show, so the listeners and the logout
			// visibility reflect the current state.
			dialog = new Dialog(GyyxMobile.getInstance(activity, "", "", "").context,
					RHelper.getStyleResIDByName(activity, "gyyx_dialog_floating"));

			myMenu = new GyyxMenuView(activity);
			myMenu.setLogOutClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideFloatingMenu();
					GyyxMobile.getInstance(activity, "", "", "").logout(
							GyyxMobile.logOutlistener);
				}
			});
			myMenu.setLogoutVisibility(visibility);
			myMenu.setPositiveClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideFloatingMenu();
					GyyxMobile.getInstance(activity, "", "", "").positive(
							GyyxMobile.getInstance(activity, "", "", "").orientation);
				}
			});
			myMenu.setModifyPwdClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideFloatingMenu();
					GyyxMobile
							.getInstance(activity, "", "", "")
							.modifyPwd(GyyxMobile.getInstance(activity, "", "", "")
									.orientation);
				}
			});
			myMenu.setAuthPhoneClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideFloatingMenu();
					GyyxMobile
							.getInstance(activity, "", "", "")
							.authPhone(GyyxMobile.getInstance(activity, "", "", "")
									.orientation);
				}
			});
			// Unlike the other buttons, this listener does not call hideFloatingMenu first, so the
			// menu stays open.
			myMenu.setGybChargeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GyyxMobile
							.getInstance(activity, "", "", "")
							.gybCharge(GyyxMobile.getInstance(activity, "", "", "")
									.orientation);
				}
			});
			// Covers closes not made through hideFloatingMenu, such as touching outside the
			// dialog, so the next tap opens the menu again.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowingFloatingMenu = false;
				}
			});
			dialog.setContentView(myMenu);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			isShowingFloatingMenu = true;
		}
	}
	
	public void setLogoutVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	public void hideFloatingMenu() {
		if (isShowingFloatingMenu) {
			if (isShowingFloatingMenu && myMenu != null)
				dialog.dismiss();
			// The flag is cleared here directly as well as by the dismiss listener.
			isShowingFloatingMenu = false;
		}
	}
	
	/**
	 * Unregisters the receiver before removing the view; afterwards getInstance builds a fresh
	 * object for the next activity.
	 */
	public void destroy(){
		if(myFV!=null){
			myFV.unregisterReceiver();
		}
		hideFloatingButton();
		hideFloatingMenu();
		gyyxFloat=null;
	}
}
