/*
 * Stand-in for ShareSDK's OnekeyShare: keeps what the app sets and shows the platform list
 * (WeChat, Facebook) as a dialog titled with the share title, with the text, link and image path
 * beneath. Picking Facebook calls onFacebookClick(), another platform onClick with that platform.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.Collections;

public class OnekeyShare {
	private static final String[] PLATFORMS = { Wechat.NAME, Facebook.NAME };
	private String title, titleUrl, text, imagePath, url, comment, site, siteUrl;
	private PlatformListFakeActivity.OnShareButtonClickListener listener;

	/**
	 * Empty here, so sign-in runs the same either way; ShareSDK's OnekeyShare authorizes through a
	 * web page instead of the platform's app after this call.
	 */
	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** The list always shows as a dialog here. */
	public void setDialogMode() {
	}

	public void setOnShareButtonClickListener(PlatformListFakeActivity.OnShareButtonClickListener l) {
		listener = l;
	}

	public void show(Context context) {
		final TextView content = new TextView(context);
		content.setText(text + "\n" + url + "\n" + imagePath);
		new AlertDialog.Builder(context).setTitle(title).setView(content)
				.setItems(PLATFORMS, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no listener set, a pick does nothing here, whereas ShareSDK's
						// OnekeyShare shares the set content to the picked platform.
						if (listener == null) {
							return;
						}
						if (Facebook.NAME.equals(PLATFORMS[which])) {
							listener.onFacebookClick();
						} else {
							listener.onClick(content, Collections.<Object>singletonList(
									ShareSDK.getPlatform(PLATFORMS[which])));
						}
					}
				}).show();
	}
}
