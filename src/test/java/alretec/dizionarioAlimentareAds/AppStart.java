package alretec.dizionarioAlimentareAds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start, with Robolectric as its host: launches DizionarioAlimentareActivity as Android
 * would, lets the splash's 1500 ms pass, launches the activity that the splash asked for and saves
 * a PNG of each screen under target/. A phone by default, an xlarge landscape tablet with -Dtablet.
 * It asserts nothing; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception
	{
		String device = Boolean.getBoolean("tablet") ? "tablet" : "phone";
		if(device.equals("tablet"))
			RuntimeEnvironment.setQualifiers("xlarge-land");
		// the app's data folder, made by the installer on a device
		new File("/data/data/alretec.dizionarioAlimentareAds").mkdirs();

		Activity splash = Robolectric.buildActivity(DizionarioAlimentareActivity.class).setup().get();
		save(splash, device + "-splash");
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		save(Robolectric.buildActivity(main, next).setup().get(), device + "-main");
	}

	private static void save(Activity activity, String name) throws Exception
	{
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File f = new File("target/" + name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + f.getAbsolutePath());
	}
}
