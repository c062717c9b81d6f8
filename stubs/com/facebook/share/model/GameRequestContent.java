/*
 * Stand-in for the Facebook SDK: the message of a game request.
 */
package com.facebook.share.model;

public class GameRequestContent {
	private String message = "";

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private final GameRequestContent content = new GameRequestContent();

		public Builder setMessage(String message) {
			content.message = message;
			return this;
		}

		public GameRequestContent build() {
			return content;
		}
	}
}
