/*
 * Stand-in for ShareSDK's Platform. The account that a user would give at the platform's own
 * sign-in page is set with setAccount (by a test or a try); showUser then authorizes it.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;
	private String accountId, accountName;

	/** The user who signs in at the platform; null id means the user cancels there. */
	public void setAccount(String userId, String userName) {
		accountId = userId;
		accountName = userName;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public void removeAccount(boolean removeCookie) {
		db.set(null, null);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Single sign-on through the platform's app; the stand-in always signs in the same way. */
	public void SSOSetting(boolean disable) {
	}

	/** Signs the account in and reports it as ACTION_USER_INFOR; with no account, a cancel. */
	public void showUser(String account) {
		// The account argument is ignored here; ShareSDK's showUser fetches that account's profile
		// when one is given, and the signed-in user's when it is null.
		if (accountId == null) {
			listener.onCancel(this, ACTION_USER_INFOR);
			return;
		}
		db.set(accountId, accountName);
		HashMap<String, Object> res = new HashMap<>();
		res.put("id", accountId);
		res.put("nickname", accountName);
		listener.onComplete(this, ACTION_USER_INFOR, res);
	}
}
