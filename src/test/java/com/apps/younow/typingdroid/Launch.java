/*
 * Starts TypingDroid with the launcher intent under native graphics, so the decor view really
 * draws. It then renders that view into an ARGB bitmap of the view's size and writes it as a
 * lossless PNG. The target folder must already exist, or FileOutputStream throws.
 */
package com.apps.younow.typingdroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts TypingDroid as the launcher would and saves a picture of its screen as target/launch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		TypingDroid main = Robolectric.buildActivity(TypingDroid.class, intent).setup().get();
		View screen = main.getWindow().getDecorView();
		// createBitmap throws if the width or height is 0, so this relies on setup() having laid
		// out the window.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved target/launch.png");
	}
}
