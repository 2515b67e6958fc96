package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the tests: a fresh install before each test, the app's start, taps, swipes, the
 * update server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	static final String DATA_DIR = "/data/data/alretec.dizionarioAlimentareAds";
	private Process mServer;

	@Before
	public void installApp() throws Exception
	{
		// as an installer would: the app's data folder, and no database copied yet
		File databases = new File(DATA_DIR, "databases");
		databases.mkdirs();
		for(File f : databases.listFiles())
			f.delete();
		Field instance = DBManager.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		DAHelper.updateChecked = false;
	}

	@After
	public void stopServer()
	{
		if(mServer != null)
			mServer.destroy();
	}

	/** Launches the splash, lets its 1500 ms pass and launches the activity that it asked for. */
	static Activity startApp()
	{
		Activity splash = Robolectric.buildActivity(DizionarioAlimentareActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return launch(shadowOf(splash).getNextStartedActivity());
	}

	@SuppressWarnings("unchecked")
	static Activity launch(Intent intent)
	{
		try
		{
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch(ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the list row of the food named name. */
	static void tapFood(Activity activity, String name)
	{
		ListView lv = (ListView) activity.findViewById(R.id.map_food_lv);
		for(int i = 0; i < lv.getCount(); i++)
			if(lv.getItemAtPosition(i) instanceof Food && ((Food) lv.getItemAtPosition(i)).mDescrizione.equals(name))
			{
				lv.performItemClick(null, i, lv.getItemIdAtPosition(i));
				idle();
				return;
			}
		throw new AssertionError("no row " + name);
	}

	static void swipe(View v, float dx)
	{
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		idle();
	}

	static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id)
	{
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The colour at the middle of the image that an ImageView shows. */
	static int colour(View iv)
	{
		Bitmap bm = ((BitmapDrawable) ((ImageView) iv).getDrawable()).getBitmap();
		return bm.getPixel(bm.getWidth() / 2, bm.getHeight() / 2) & 0xFFFFFF;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until condition holds, while the update tasks work in the background. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for(int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(25);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for the next shown dialog with a message holding part. */
	static Dialog waitForDialog(String part) throws InterruptedException
	{
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains(part));
		return ShadowDialog.getLatestDialog();
	}

	/** Starts stubs/updateserver on a free port and points the app's database at it. */
	void startServer(Activity app) throws Exception
	{
		int port = freePort();
		mServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/updateserver/UpdateServer.java",
				Integer.toString(port), "stubs/updateserver").redirectErrorStream(true).start();
		// the server writes one line once it listens
		new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
		pointServerAt(app, "http://localhost:" + port);
	}

	static int freePort() throws Exception
	{
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Sets serverAddress in the app's database, which the app opened at its start, and reloads it. */
	static void pointServerAt(Activity app, String address)
	{
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DATA_DIR + "/databases/it_dizionarioAlimentare.sqlite", null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE VerDizionario SET serverAddress=?", new Object[] {address});
		db.close();
		DAHelper.getVerDizionario(app);
	}
}
