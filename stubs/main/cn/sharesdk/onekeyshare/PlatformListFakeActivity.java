/* Stand-in for ShareSDK's OnekeyShare platform list: only the listener type that the app uses. */
package cn.sharesdk.onekeyshare;

import android.view.View;

import java.util.List;

public class PlatformListFakeActivity {
	public interface OnShareButtonClickListener {
		/** A platform other than Facebook was picked; checkPlatforms holds it. */
		void onClick(View v, List<Object> checkPlatforms);

		void onFacebookClick();
	}
}
