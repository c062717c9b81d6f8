/*
 * The calls every account module answers: login, link and image sharing, friend invites, its type
 * number, and which activity results it claims.
 */
package com.melrolio.framework.account;

public interface AccountInterface {
	void login(boolean noCheck);

	void share(String url, String title, String description);

	void share(String imagePath, String title);

	int type();

	boolean validRequestCode(int requestCode);

	void onResume();

	void inviteFriends(String title);
}
