package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Checks what the splash leads to: the phone list, with the screen class and density it records
 * under default qualifiers; the list-and-pane activity under xlarge-land; and the database chosen
 * by the device's locale.
 */
public class StartTest extends AppTest {

	@Test
	public void phoneStartsTheListAfterTheSplash()
	{
		Activity main = startApp();
		assertEquals(MainActivityPhone.class, main.getClass());
		assertEquals(DAHelper.SCREEN_NORMAL, DAHelper.screenSize);
		// Robolectric's default device has medium density.
		assertEquals(DisplayMetrics.DENSITY_MEDIUM, DAHelper.screenDpi);
		// an English device falls back to the first supported locale
		assertEquals("it", DAHelper.getSupportedLocale(main));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletStartsTheListBesideTheDetailPane()
	{
		Activity main = startApp();
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(DAHelper.SCREEN_XLARGE, DAHelper.screenSize);
	}

	@Test
	@Config(qualifiers = "es")
	public void spanishLocaleOpensTheSpanishDatabase()
	{
		Activity main = startApp();
		assertEquals("es", DAHelper.getSupportedLocale(main));
		// Position 0 is the A header, so position 1 holds the first food, named in Spanish.
		Food first = (Food) ((ListView) main.findViewById(R.id.map_food_lv)).getItemAtPosition(1);
		assertEquals("Albaricoques", first.mDescrizione);
	}
}
