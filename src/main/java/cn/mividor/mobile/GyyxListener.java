/*
 * Receives the outcome of an SDK request as a result bundle, an error code, an exception or a
 * cancel.
 */
package cn.mividor.mobile;

import android.os.Bundle;

/**
 * SDK callbacks: login, logout and recharge results.
 */
public interface GyyxListener {
	void onComplete(Bundle values);

	void onError(GyyxError e);

	void onException(Exception e);

	void onCancel();
}
