package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/**
 * Checks three rules apart from the app's screens: the screen size classes at their edges, when
 * BitmapCache recycles a bitmap, and AZip.unzip on a real archive and on a broken one.
 */
public class RulesTest extends AppTest {

	@Test
	public void screenSizeClassesFollowTheirThresholdsInDp()
	{
		assertEquals(DAHelper.SCREEN_UNDEFINED, DAHelper.getScreenSize(319, 500));
		assertEquals(DAHelper.SCREEN_SMALL, DAHelper.getScreenSize(320, 469));
		// Each pair sits at an edge. Below 320 as the first value the class is undefined. At 320,
		// a second value of 470 splits small from normal. From 480 the class is large, and 720
		// needs a second value of 960 to become xlarge.
		assertEquals(DAHelper.SCREEN_NORMAL, DAHelper.getScreenSize(320, 470));
		assertEquals(DAHelper.SCREEN_NORMAL, DAHelper.getScreenSize(479, 900));
		assertEquals(DAHelper.SCREEN_LARGE, DAHelper.getScreenSize(480, 640));
		assertEquals(DAHelper.SCREEN_LARGE, DAHelper.getScreenSize(720, 959));
		assertEquals(DAHelper.SCREEN_XLARGE, DAHelper.getScreenSize(720, 960));
	}

	@Test
	public void cacheRecyclesOnlyEvictedBitmaps()
	{
		BitmapCache cache = new BitmapCache(1);
		Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Bitmap second = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		cache.put(1, first);
		// With room for one entry, putting key 2 evicts key 1 and recycles its bitmap.
		cache.put(2, second);
		assertTrue(first.isRecycled());
		// An explicit remove hands the bitmap back without recycling it.
		cache.remove(2);
		assertFalse(second.isRecycled());
	}

	@Test
	public void unzipMakesFoldersAndRefusesWhatIsNoZip() throws Exception
	{
		File dir = Files.createTempDirectory("unzip").toFile();
		File zip = new File(dir, "1.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("a/00003100"));
		out.write(42);
		out.close();
		// The out folder doesn't exist yet; unzip creates both it and the entry's folder a through
		// the parent path of the file.
		assertTrue(AZip.unzip(zip.getPath(), dir.getPath() + "/out/"));
		assertEquals(42, Files.readAllBytes(new File(dir, "out/a/00003100").toPath())[0]);

		Files.write(zip.toPath(), new byte[] {1, 2, 3});
		// Three bytes that don't form a zip make ZipFile throw an IOException, and unzip reports
		// false.
		assertFalse(AZip.unzip(zip.getPath(), dir.getPath()));
	}
}
