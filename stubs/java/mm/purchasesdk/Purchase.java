// Stand-in for China Mobile's MM billing SDK and service (mm.purchasesdk). Init needs the app
// info (setAppInfo). Orders answer unpaid (BILL_CANCEL, the user did not pay) unless a test calls
// setPaidAnswer(true), after which they answer ORDER_OK.
package mm.purchasesdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int INIT_FAILED = 101;
	public static final int ORDER_OK = 102;
	public static final int BILL_CANCEL = 401;
	private static final Purchase INSTANCE = new Purchase();
	private static volatile boolean paid;
	private String appId;

	public static Purchase getInstance() {
		return INSTANCE;
	}

	/** Test-side switch: true makes the following orders paid. */
	public static void setPaidAnswer(boolean paidAnswer) {
		paid = paidAnswer;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(TextUtils.isEmpty(appId) ? INIT_FAILED : INIT_OK);
	}

	public void order(Context context, String paycode, int count, String userdata, boolean needPrompt,
			OnPurchaseListener listener) {
		// Ignores paycode, count, userdata and needPrompt and answers at once with an empty map;
		// the MM SDK fills that map with the order's details.
		listener.onBillingFinish(paid ? ORDER_OK : BILL_CANCEL, new HashMap<String, String>());
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case INIT_FAILED:
			return "初始化失败，缺少应用信息";
		case ORDER_OK:
			return "订购成功";
		case BILL_CANCEL:
			return "用户取消";
		default:
			return "错误码 " + code;
		}
	}
}
