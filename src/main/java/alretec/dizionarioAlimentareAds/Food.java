/*
 * Holds one food row as public fields that DBManager fills, and derives nutrient values and
 * pictures from it. getData scales the per-100 values from DAHelper.getFoodData to a chosen
 * portion. getImage finds the portion photo in assets or on external storage and decodes it
 * through DAHelper. getPreview hands the preview lookup to IFBitmapsHelper.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class Food {
	public long mId;
	public String mDescrizione;
	public float mQuantum;
	public float[] mQTValues;
	public int mPresenzaFoto = 0;
	public int mPhotoSample;
	public String mDescPorzione;
	public HashMap<String, Float> mAdditionalData;
	
	public Food(long idIn, String descrizioneIn)
	{
		mId=idIn;
		mDescrizione=descrizioneIn;
		
		mQTValues = new float[3]; // S M L
	}
	
	/**
	 * A qt of -1 uses 100 and so returns the stored values, while 0 to 2 pick the S, M or L size.
	 * For a size of 150 and 200 calories per 100, Calories is 150/100*200 = 300.
	 */
	public HashMap<String, Float> getData(int qt, Context ctx)
	{
		HashMap<String, Float> hm = new HashMap<String, Float>();
		float[] fa = DAHelper.getFoodData(mId, ctx);
		float qta;
		
		if(qt == -1)
			qta = 100.0f;
		else
			qta = mQTValues[qt];
		
		hm.put("Calories", qta/100.0f*fa[0]);
		hm.put("Alcohol", qta/100.0f*fa[1]);
		hm.put("Proteins", qta/100.0f*fa[2]);
		hm.put("Lipids", qta/100.0f*fa[3]);
		hm.put("Carbohydrates", qta/100.0f*fa[4]);
		hm.put("Starch", qta/100.0f*fa[5]);
		hm.put("GlycSol", qta/100.0f*fa[6]);
		hm.put("Fibers", qta/100.0f*fa[7]);
		
		return hm;
	}	
	
	public Bitmap getImage(int qt, Context ctx, int w, int h)
	{
		Bitmap bm;
		InputStream is = null;
		boolean exists = false;
		// The file name is mPresenzaFoto padded to five digits plus the truncated portion size, so
		// 42 with 150.0 gives 00042150. Assets are tried first, then the DizionarioAlimentare
		// folder on external storage. The result is null when neither has the file or decoding
		// fails.
		String name = Integer.toString(mPresenzaFoto);
		// qt must be 0 to 2 here, because -1 would index outside mQTValues.
		String qtS = Integer.toString((int)mQTValues[qt]);
		
		while(name.length() < 5)
			name = '0'+name;
				
		String myLang = DAHelper.getSupportedLocale(ctx);
		
		try
		{
			is = ctx.getAssets().open("cryptImages/"+myLang+"/selezione/"+name+qtS);
			Log.v("ThisApp", "Asset string: cryptImages/"+myLang+"/selezione/"+name+qtS);
			exists = true;
		} catch(IOException ex){
			ex.printStackTrace();
		}
		
        //load from SD card!
		if(!exists)
		{
			File f = new File(Environment.getExternalStorageDirectory()+"/DizionarioAlimentare/"+name+qtS);
			Log.v("ThisApp", "SD Card path: "+Environment.getExternalStorageDirectory()+"/DizionarioAlimentare/"+name+qtS);
			if(f.exists())
			{
				try
				{
					is = new FileInputStream(f);
					
					exists = true;
				} catch(FileNotFoundException e)
				{
					e.printStackTrace();
				}	
			}
		}
		
		if(exists)
		{
			try {
				bm = DAHelper.decryptImgIS(is);
				bm = DAHelper.resizeBitmap(bm, w, h);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		else
		{
			bm = null;
		}

		return bm;
	}

	public Bitmap getPreview(Context ctx)
	{
		// An id of -1 gets no preview, and the helper is not called.
		if(mId == -1)
		{
			return null;
		}
		return IFBitmapsHelper.getPreview(ctx, mPresenzaFoto);
	}

	public Bitmap getPreview(Context ctx, BitmapCache imageCache)
	{
		if(mId == -1)
		{
			return null;
		}
		return IFBitmapsHelper.getPreview(ctx, mPresenzaFoto, imageCache, false);
	}
}
