package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Runs the image download started from the detail's label, on phone and on tablet, against the
 * local update server that AppTest.startServer launches. It also covers the failures when nothing
 * listens and when the server answers with an error page. Each test waits for the task's dialogs
 * through waitForDialog and presses their buttons. It then checks the label, the installed file,
 * the stored image version, updateChecked and, on the phone, the screen orientation.
 */
public class UpdateTest extends AppTest {

	private static void click(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		// A button's handler may post further work, so the looper is drained before the next
		// check.
		idle();
	}

	private static View label(Activity activity)
	{
		return PhoneDetailTest.page(activity).findViewById(R.id.food_detail_viewflow_elem_tv);
	}

	/** Starts a web server that answers every request with an error text, and points the app at it. */
	private static HttpServer pointAtErrorText(Activity app) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// Every path gets this same 500 answer, so any URL the app builds from serverAddress
			// reaches it.
			byte[] body = "Errore interno".getBytes();
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		pointServerAt(app, "http://localhost:" + server.getAddress().getPort());
		return server;
	}

	/** Checks the pages and the files once the server's images are in. */
	private static void assertImagesInstalled(Activity activity)
	{
		assertEquals(0xFFF59D, colour(PhoneDetailTest.page(activity).findViewById(R.id.food_detail_viewflow_elem_iv)));
		assertEquals(View.GONE, label(activity).getVisibility());
		// The downloaded images are written under DizionarioAlimentare on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DizionarioAlimentare/00002150").isFile());
		// VerDizionario is read again from the database, so verImmagini shows the stored version
		// and not the one loaded at start.
		DAHelper.getVerDizionario(activity);
		assertEquals(1, DAHelper.verImmagini);
		assertTrue(DAHelper.updateChecked);
	}

	@Test
	public void phoneLabelDownloadsTheServersImages() throws Exception
	{
		Activity main = startApp();
		startServer(main);
		tapFood(main, "Banane");
		FoodDetailActivity detail = (FoodDetailActivity) launch(shadowOf(main).getNextStartedActivity());
		label(detail).performClick();
		// Tapping the label locks the phone to portrait while the task runs; after the download
		// the orientation is checked to be unspecified again.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.getRequestedOrientation());
		// The size question contains " MB "; the phone accepts it with the positive button, and
		// the LOC024 message that follows is closed with the neutral one.
		click((AlertDialog) waitForDialog(" MB "), AlertDialog.BUTTON_POSITIVE);
		click((AlertDialog) waitForDialog(detail.getString(R.string.LOC024)), AlertDialog.BUTTON_NEUTRAL);
		assertImagesInstalled(detail);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, detail.getRequestedOrientation());

		new DAHelper.CheckUpdatesTaskPhone(detail, returnStatus -> {}, detail).execute();
		// With the images installed, a new check ends on LOC016 instead of asking about a size.
		waitForDialog(detail.getString(R.string.LOC016));
	}

	@Test
	public void phoneServerDownHidesTheLabel() throws Exception
	{
		Activity main = startApp();
		pointServerAt(main, "http://localhost:" + freePort()); // nothing listens there
		tapFood(main, "Riso");
		FoodDetailActivity detail = (FoodDetailActivity) launch(shadowOf(main).getNextStartedActivity());
		label(detail).performClick();
		// With no server listening, the LOC017 alert appears; closing it hides the label and
		// unlocks the orientation.
		click((AlertDialog) waitForDialog(detail.getString(R.string.LOC017)), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.GONE, label(detail).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, detail.getRequestedOrientation());

		// a reply without the version numbers is shown as the server's failure
		HttpServer server = pointAtErrorText(detail);
		new DAHelper.CheckUpdatesTaskPhone(detail, returnStatus -> {}, detail).execute();
		waitForDialog(detail.getString(R.string.LOC017));
		server.stop(0);
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletLabelDownloadsTheServersImages() throws Exception
	{
		Activity main = startApp();
		startServer(main);
		TabletDetailTest.open(main, "Banane");
		label(main).performClick();
		// The tablet's size question is accepted through its neutral button, whereas the phone
		// uses the positive one.
		click((AlertDialog) waitForDialog(" MB "), AlertDialog.BUTTON_NEUTRAL);
		click((AlertDialog) waitForDialog(main.getString(R.string.LOC024)), AlertDialog.BUTTON_NEUTRAL);
		assertImagesInstalled(main);

		// MainActivity's own task is run again directly, and it reaches LOC016 once the images are
		// in, as on the phone.
		new DAHelper.CheckUpdatesTask((MainActivity) main, returnStatus -> {}).execute();
		waitForDialog(main.getString(R.string.LOC016));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletServerDownHidesTheLabels() throws Exception
	{
		Activity main = startApp();
		pointServerAt(main, "http://localhost:" + freePort()); // nothing listens there
		TabletDetailTest.open(main, "Riso");
		label(main).performClick();
		AlertDialog alert = (AlertDialog) waitForDialog(main.getString(R.string.LOC017));
		alert.onBackPressed(); // only its button closes the alert
		idle();
		assertTrue(alert.isShowing());
		click(alert, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(View.GONE, label(main).getVisibility());
		// updateChecked is true even after the failure, because MainActivity's onComplete sets it
		// on both outcomes.
		assertTrue(DAHelper.updateChecked);

		HttpServer server = pointAtErrorText(main);
		// On the tablet task, the error page also ends in the LOC017 alert.
		new DAHelper.CheckUpdatesTask((MainActivity) main, returnStatus -> {}).execute();
		waitForDialog(main.getString(R.string.LOC017));
		server.stop(0);
	}
}
