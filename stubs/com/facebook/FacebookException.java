/*
 * Stand-in for the Facebook SDK: an error answer from the Facebook app.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
