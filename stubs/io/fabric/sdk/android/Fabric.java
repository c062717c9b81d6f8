/*
 * Stand-in for Fabric, which starts the SDK kits (here: Twitter) for the app.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
	private static final List<Object> kits = new ArrayList<>();

	public static void with(Context context, Object... started) {
		for (Object kit : started) {
			kits.removeIf(k -> k.getClass() == kit.getClass());
			kits.add(kit);
		}
	}

	public static <T> T getKit(Class<T> type) {
		for (Object kit : kits) {
			if (type.isInstance(kit))
				return type.cast(kit);
		}
		return null;
	}
}
