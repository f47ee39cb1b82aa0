/*
 * Stand-in for the WebView renderer (the host's part): Robolectric's WebView renders no page and
 * its capturePicture() returns null, so this shadow, named in robolectric.properties, records the
 * WebView as drawn at its laid-out size.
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
		realView.draw(picture.beginRecording(realView.getWidth(), realView.getHeight()));
		picture.endRecording();
		return picture;
	}
}
