/*
 * Stand-in for the Facebook SDK: the answer to a share.
 */
package com.facebook.share;

public interface Sharer {
	/**
	 * Carries no post id, unlike the SDK's Sharer.Result.
	 */
	class Result {
	}
}
