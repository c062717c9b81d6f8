/*
 * Stand-in for the Facebook SDK: routes the Facebook app's activity results to the callbacks
 * registered for their request codes. An answer with an "error" extra is an error, RESULT_OK a
 * success, anything else a cancel.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	private final Map<Integer, ObjIntConsumer<Intent>> handlers = new HashMap<>();

	/**
	 * result builds the success value from the app's answer.
	 */
	public <T> void registerCallback(int requestCode, FacebookCallback<T> callback, Function<Intent, T> result) {
		handlers.put(requestCode, (data, resultCode) -> {
			if (data != null && data.hasExtra("error"))
				callback.onError(new FacebookException(data.getStringExtra("error")));
			else if (data != null && resultCode == Activity.RESULT_OK)
				callback.onSuccess(result.apply(data));
			else
				callback.onCancel();
		});
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		ObjIntConsumer<Intent> handler = handlers.get(requestCode);
		if (handler == null)
			return false;
		handler.accept(data, resultCode);
		return true;
	}
}
