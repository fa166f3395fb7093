/*
 * Checks the splash the SDK shows on start: it draws the bundled landscape image, downloads the
 * current image to external storage, records its version in pt_screen_down, then closes. A second
 * launch with the same Intent draws the stored image and downloads the newer version.
 */
package com.calvodor.AwesomeGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.pt.gamesdk.activity.PTScreenActivity;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

/** U7: the platform splash that every SDK init shows, and its update check. */
public class PlatformSplashTest extends UserCentreBase {

	/**
	 * The cast fails if the view holds a drawable that is not a BitmapDrawable.
	 */
	private static Bitmap shown(PTScreenActivity screen) {
		return ((BitmapDrawable) ((ImageView) view(screen, "pt_screen_imageView")).getDrawable()).getBitmap();
	}

	@Test
	public void splashShowsBundledThenStoredImageUpdatesAndCloses() {
		startGame();
		final PTScreenActivity first = open(PTScreenActivity.class);
		Intent started = first.getIntent();
		Bitmap bundled = shown(first);
		assertTrue("the game is landscape: pt_land", bundled.getWidth() > bundled.getHeight());
		File stored = new File(Environment.getExternalStorageDirectory(), "ldata/pt_land.jpg");
		waitFor(() -> "1".equals(prefs().getString("pt_screen_down", null)));
		assertTrue(stored.exists());
		waitFor(first::isFinishing);
		Map<String, String> check = server.requests.stream().filter(r -> "/sdk/screen".equals(r.get("path"))).findFirst().get();
		assertEquals("land", check.get("orientation"));
		// The update check sends the orientation and a resolution such as 1280X720.
		assertTrue(check.get("resolution"), check.get("resolution").matches("\\d+X\\d+"));

		// A higher version makes the second launch download again.
		server.screenVersion = "2";
		final PTScreenActivity next = Robolectric.buildActivity(PTScreenActivity.class, started).setup().get();
		// 80 by 48 is the stored image, not the bundled landscape one.
		assertEquals(80, shown(next).getWidth());
		assertEquals(48, shown(next).getHeight());
		waitFor(() -> "2".equals(prefs().getString("pt_screen_down", null)));
		waitFor(next::isFinishing);
	}
}
