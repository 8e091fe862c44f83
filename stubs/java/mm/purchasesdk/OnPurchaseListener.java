// Stand-in for China Mobile's MM billing SDK (mm.purchasesdk): its callback.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);
}
