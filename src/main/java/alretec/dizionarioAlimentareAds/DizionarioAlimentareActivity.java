/*
 * Acts as the splash screen and records screen and SDK facts in DAHelper's static fields. It picks
 * the phone or tablet layout and locks the orientation to match. It shows a splash image chosen by
 * locale and scaled to the screen width. After a delay it starts MainActivityPhone or
 * MainActivity, according to DAHelper.appVersion; the splash activity is not finished, so it stays
 * below the started screen.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class DizionarioAlimentareActivity extends FragmentActivity {
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//check version (large or phone)
		DAHelper.screenLayout = DAHelper.getScreenLayout(this);
		
		DAHelper.sdk = Build.VERSION.SDK_INT;
		
		//get app version: tablet above a large screen, else phone
		if(DAHelper.screenLayout > Configuration.SCREENLAYOUT_SIZE_LARGE)
			DAHelper.appVersion=DAHelper.VERSION_TABLET;
		else
			DAHelper.appVersion=DAHelper.VERSION_PHONE;
		
		//set fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which runs further down,
		// because Android rejects the request once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// This is the pixel width of the display as it stands now, and it also sizes the splash
    	// bitmap.
    	int width = getWindowManager().getDefaultDisplay().getWidth();
    	DAHelper.screenW = width;
    	// Dividing pixels by density gives dp: a 1080 by 1920 pixel screen at density 3.0 passes
    	// 360 and 640, with the short side first in either orientation.
    	DisplayMetrics dm = getResources().getDisplayMetrics();
    	DAHelper.screenDpi = dm.densityDpi;
    	// size class from the short and the long side in dp
    	DAHelper.screenSize = DAHelper.getScreenSize((int)(Math.min(dm.widthPixels, dm.heightPixels)/dm.density),
    			(int)(Math.max(dm.widthPixels, dm.heightPixels)/dm.density));
			
		//set layout
		if(DAHelper.appVersion == DAHelper.VERSION_PHONE)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.main_phone);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.main);
		}
		
		//load title image
		ImageView iv =(ImageView) findViewById(R.id.splash_img);
		String localePrefix = DAHelper.getSupportedLocale(this);
		Bitmap bm;
		
		//show splash image according to locale
		if(localePrefix.startsWith("en"))
		{
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.it_splash);
		} else if (localePrefix.startsWith("es")) {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.es_splash);
		} else {
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.it_splash);
		}
		// resize image
		bm = DAHelper.resizeBitmap(bm, width, width/2*3);
		iv.setImageBitmap(bm);
		
		//open MainActivity
		Handler h = new Handler();
		// The Handler is created on the main thread, so run() executes there after 1500 ms.
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent;
				if(DAHelper.appVersion == DAHelper.VERSION_PHONE)
				{
					Log.v("ThisApp", "MainActivityPhone()");
					intent = new Intent(DizionarioAlimentareActivity.this, MainActivityPhone.class);
				} else {
					Log.v("ThisApp", "MainActivity()");
					intent = new Intent(DizionarioAlimentareActivity.this, MainActivity.class);
				}
				startActivity(intent);
				
			}
		}, 1500);
	}
}
