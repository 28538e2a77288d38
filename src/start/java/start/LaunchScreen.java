/*
 * Robolectric test that starts whatever activity the package's launch intent names and lets queued
 * main-thread work run. It then renders the window's decor view into an ARGB bitmap and writes it
 * out as a PNG.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The host's part of a start: Robolectric runs the manifest's launcher activity, lets it settle and
 * writes its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class name comes from the launcher entry, and asSubclass throws at once if that
		// class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs messages queued during setup, so the screen is drawn in its settled state.
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist for the stream to open.
		try (OutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.getName() + "; its screen is in target/screen.png");
	}
}
