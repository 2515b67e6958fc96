package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks Food.getPreview against the shipped files. Food 7 yields its image, foods without a file
 * yield null, and a BitmapCache hands back the very bitmap it stored when the call is repeated.
 */
public class FoodPreviewTest extends AppTest {

	@Test
	public void previewComesFromTheShippedFileAndThroughTheCache()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		Food mela = DAHelper.getFood(7, ctx);
		assertEquals(0xE53935, mela.getPreview(ctx).getPixel(0, 0) & 0xFFFFFF);
		// Banane has images on the update server only, and no preview
		assertNull(DAHelper.getFood(2, ctx).getPreview(ctx));
		// An id with no shipped file gets no preview, even when mPresenzaFoto is set on the food.
		Food placeholder = new Food(-1, "");
		placeholder.mPresenzaFoto = 7;
		assertNull(placeholder.getPreview(ctx));

		BitmapCache cache = new BitmapCache(4);
		assertSame(mela.getPreview(ctx, cache), mela.getPreview(ctx, cache));
	}
}
