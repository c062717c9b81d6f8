/*
 * Stand-in for the Facebook SDK: the answer to a login, share or game request.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
