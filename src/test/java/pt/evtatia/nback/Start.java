/*
 * Starts the app's launcher activity under Robolectric and saves a picture of its window to
 * target/start.png. The activity class is found from the package manager's launch intent, then
 * built, set up and left to idle. Its decor view is drawn onto a bitmap and written as a PNG. The
 * qualifiers fix the screen at 360 by 640 dp at xhdpi, and native graphics mode makes the drawing
 * give real pixels.
 */
package pt.evtatia.nback;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, outside the suite: `mvn -B test -Dtest=Start` starts the launcher activity in its host,
 * Robolectric, and saves a picture of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Idling runs the work setup posted, so the window is drawn complete rather than half
		// filled.
		shadowOf(getMainLooper()).idle();

		View window = activity.getWindow().getDecorView();
		// At xhdpi's scale of 2, the screen set by the qualifiers is 720 by 1280 px.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File file = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The start screen is saved in " + file.getAbsolutePath());
	}
}
