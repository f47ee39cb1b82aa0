/*
 * Stand-in for the WebView renderer (the host's part): Robolectric's WebView renders no page and
 * its capturePicture() returns null, so this shadow, named in robolectric.properties, records the
 * WebView as drawn at its laid-out size. (Robolectric's WebView engine keeps no frame, so the size
 * is the one that layout measured.)
 */
package stubs;

import android.graphics.Picture;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowRenderedWebView extends ShadowWebView {
	@Implementation
	protected Picture capturePicture() {
		Picture picture = new Picture();
		// Records only the measured view area; a real WebView's picture spans the whole page
		// content.
		realView.draw(picture.beginRecording(realView.getMeasuredWidth(),
				realView.getMeasuredHeight()));
		picture.endRecording();
		return picture;
	}
}
