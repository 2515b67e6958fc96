package alretec.dizionarioAlimentareAds;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public class IFBitmapsHelper {

	/**
	 * Preview of food image number n from cryptImages/<locale>/anteprima/B<n>, sized for the list;
	 * null when there is no such file.
	 */
	public static Bitmap getPreview(Context ctx, int n)
	{
		try
		{
			InputStream is = ctx.getAssets().open("cryptImages/"+DAHelper.getSupportedLocale(ctx)+"/anteprima/B"+n);
			Bitmap bm = DAHelper.decryptImgIS(is);
			is.close();
			return DAHelper.resizePreview(bm);
		} catch(IOException e) {
			return null;
		}
	}

	/**
	 * As getPreview(ctx, n), kept in cache under n. The cached bitmap is handed back unless reload
	 * is true.
	 */
	public static Bitmap getPreview(Context ctx, int n, BitmapCache cache, boolean reload)
	{
		Bitmap bm = reload ? null : cache.get(n);
		if(bm == null)
		{
			bm = getPreview(ctx, n);
			if(bm != null)
				cache.put(n, bm);
		}
		return bm;
	}
}
