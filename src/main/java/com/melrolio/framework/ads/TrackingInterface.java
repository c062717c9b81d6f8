/*
 * Calls a tracking module takes: a purchase value and named events.
 */
package com.melrolio.framework.ads;

public interface TrackingInterface {
	void trackPurchase(float value);

	void trackEvent(String name, String value);
}
