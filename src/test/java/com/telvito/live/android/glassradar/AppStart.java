/*
 * One Robolectric test: it builds SplashScreenActivity, waits for the intent the splash starts,
 * builds the activity that intent names with that same intent, then draws its window at 480 by 800
 * into target/start-screen.png. Server start-up and static resets come from AppTestBase.
 */
package com.telvito.live.android.glassradar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telvito.live.android.glassradar.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a device would (GlassRadarApp, then SplashScreenActivity), follows the splash
 * to the screen it routes to, and saves that screen as target/start-screen.png. Run it with the
 * README's start command.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent next = waitForNextStarted(splash);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Measured at exactly the bitmap's size and laid out at the origin, so the drawing fills
		// the whole 480 by 800 canvas.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + screen.getSimpleName() + " against the stand-in server on port "
				+ System.getProperty("glassradar.port") + "; screen saved as " + png.getAbsolutePath());
	}
}
