/*
 * Stand-in for the Tencent QQ SDK: the answer to a login or share.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
