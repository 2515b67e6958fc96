/*
 * Shows the detail screen for one food. onCreate reads the long "id" extra, records it with
 * DAHelper.addPreferred, loads the Food and its nutrient maps for portion indexes 0–2, and fills a
 * three-page ViewFlow with images. Swiping to a page calls changeValues with that index, which
 * fills the nutrient table in portrait; in landscape the adapter writes only the portion label. A
 * page with no image and DAHelper.updateChecked false offers a tap that locks rotation and runs
 * CheckUpdatesTaskPhone, and on success the pages are rebuilt. mFoodData and the image size must
 * be set in onCreate before the adapter is attached.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.taptwo.android.widget.ViewFlow;

public class FoodDetailActivity extends ActionBarActivity implements OnChangeRotationListener{

	private Context mCtx;
	private FoodDetailActivity mActv;
	private Food mFood;
	private ArrayList<HashMap<String,Float>> mFoodData;
	private ViewFlow mViewFlow;	
	private int mViewFlowImageH;
	private int mViewFlowImageW;	

	private static final int QT_SMALL = 0;
	private static final int QT_MEDIUM = 1;
	private static final int QT_LARGE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mCtx = this;
		mActv = this;
		
		//definisco la viewFlow-----
		if(DAHelper.getScreenOrientation(mActv)==Configuration.ORIENTATION_LANDSCAPE){
			
			// The border is 30 px below a large screen and 60 otherwise, and 20 more px come
			// off below.
			int border = (DAHelper.screenSize<DAHelper.SCREEN_LARGE ? 30 : 60);
			// Fullscreen and no-title must be requested before setContentView below, because
			// requestWindowFeature throws once content has been set.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Example: a display 800 px high on a small screen gives 800-30-20 = 750 high, and
			// (750/9)*11 = 83*11 = 913 wide, since the integer division truncates before the
			// multiply.
			mViewFlowImageH = mActv.getWindowManager().getDefaultDisplay().getHeight()-border-20;
			mViewFlowImageW = (mViewFlowImageH/9)*11;
		}else{
			// Example: a display 480 px wide gives 460 wide and (460/11)*9 = 41*9 = 369 high,
			// again truncated by integer division.
			mViewFlowImageW = mActv.getWindowManager().getDefaultDisplay().getWidth()-20;
			mViewFlowImageH = (mViewFlowImageW/11)*9;
		}			

		//inizializzo mFood, prendendo l'id dall'intent
		Bundle args = getIntent().getExtras();			
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with an "id" extra; an absent key reads as 0.
		long id = args.getLong("id");				
		DAHelper.addPreferred(id, mCtx);
		mFood = DAHelper.getFood(id, mCtx);

		//imposto mFoodData
		mFoodData = new ArrayList<HashMap<String,Float>>();
		// Each list index equals its QT constant, so ViewFlow position n reads mFoodData.get(n)
		// and mFood.mQTValues[n] for the same portion.
		mFoodData.add(QT_SMALL, mFood.getData(QT_SMALL, mCtx));
		mFoodData.add(QT_MEDIUM, mFood.getData(QT_MEDIUM, mCtx));
		mFoodData.add(QT_LARGE, mFood.getData(QT_LARGE, mCtx));

		//imposto il layout
		setContentView(R.layout.food_detail_phone);
		// Declared final so the swipe listener can hand the same root to changeValues on every
		// page switch.
		final View rootView = findViewById(R.id.food_detail_rl);
		
		//imposto la actionBar
		getSupportActionBar().setTitle(mFood.mDescrizione);
		
		//imposto il listener per lo swipe della viewFlow		
		mViewFlow = (ViewFlow) findViewById(R.id.food_detail_viewflow);        
		// changeValues is only called from here, so the nutrient table changes only when ViewFlow
		// reports a page switch.
		mViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {			
				changeValues(position,rootView);
			}
		});				
		
		//real image flow
		mViewFlow.setAdapter(new FoodDetailViewFlowAdapter());

		//banner iv
		ImageView bannerIv = (ImageView) findViewById(R.id.banner_iv);
		if(bannerIv!=null)
			bannerIv.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Opens a market: URI with ACTION_VIEW; startActivity throws
					// ActivityNotFoundException if no installed app handles that scheme.
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.goodbarber.angolodeldiabet"));				
					startActivity(i);
				}					
			});
	}//---------------------------------------------------------------------------
	
	/**
	 * Fills the nutrient rows for portion index position (0–2) inside the view v.
	 */
	private void changeValues(int position, View v){
		
		// Only portrait fills the nutrient table. In landscape the adapter sets just the
		// portion label.
		if(DAHelper.getScreenOrientation(mActv)==Configuration.ORIENTATION_PORTRAIT){
			
			((TextView)v.findViewById(R.id.food_detail_grams_qt_tv)).setText(
					Integer.toString(Math.round(mFood.mQTValues[position]))+mFood.mDescPorzione);	
			
			// Each value is rounded to two decimals, e.g. 12.345 → round(1234.5) = 1235 → 12.35.
			float proteins = Math.round(mFoodData.get(position).get("Proteins")*100)/100f;	
			float lipids = Math.round(mFoodData.get(position).get("Lipids")*100)/100f;	
			float carbohydrates = Math.round(mFoodData.get(position).get("Carbohydrates")*100)/100f;	
			float fibers = Math.round(mFoodData.get(position).get("Fibers")*100)/100f;
			float alcohol = Math.round(mFoodData.get(position).get("Alcohol")*100)/100f;
			float calories = Math.round(mFoodData.get(position).get("Calories")*100)/100f;			
			float total = mFood.mQTValues[position];	
			
			// Shares of calories use 4 kcal/g for proteins, 9 for lipids and 7 for alcohol, and
			// carbohydrates take the remainder. Example: proteins 10, lipids 5, alcohol 0,
			// calories 200 give 40/200 → 20.0%, 45/200 → 22.5% and carbohydrates 100-20-22.5 =
			// 57.5%. With calories 0 the float division yields NaN or Infinity instead of
			// throwing.
			float proteinsPerc = Math.round((proteins*4)/calories*1000)/10f;
			float lipidsPerc = Math.round((lipids*9)/calories*1000)/10f;
			if(proteinsPerc>100) proteinsPerc = 100;
			if(lipidsPerc>100) lipidsPerc = 100;
			float alcoholPerc = Math.round(((alcohol*7)/calories)*1000)/10f;
			float carbohydratesPerc = Math.round((100-proteinsPerc-lipidsPerc-alcoholPerc)*10)/10f;
			// When the three shares exceed 100, carbohydrates are shown as 0 g and 0%, and
			// proteins take whatever is left. Example: proteins 60%, lipids 45% and alcohol 0 sum
			// to 105, so proteins become 55%.
			if((proteinsPerc+lipidsPerc+alcoholPerc)>100){
				carbohydrates = 0;
				carbohydratesPerc = 0;
				proteinsPerc = (100-lipidsPerc-alcoholPerc);					
			}
			if(carbohydratesPerc<0)
				carbohydratesPerc = 0;

			((TextView)v.findViewById(R.id.food_detail_calories_qt_tv)).setText(Float.toString(calories));

			//proteine
			((TextView)v.findViewById(R.id.food_detail_proteins_qt_tv)).setText(Float.toString(proteins)+" "+mFood.mDescPorzione);
			((TextView)v.findViewById(R.id.food_detail_proteins_perc_tv)).setText(Float.toString(proteinsPerc)+"%");

			//lipidi
			((TextView)v.findViewById(R.id.food_detail_lipids_qt_tv)).setText(Float.toString(lipids)+" "+mFood.mDescPorzione);
			((TextView)v.findViewById(R.id.food_detail_lipids_perc_tv)).setText(Float.toString(lipidsPerc)+"%");

			//carboidrati
			((TextView)v.findViewById(R.id.food_detail_glycidol_qt_tv)).setText(Float.toString(carbohydrates)+" "+mFood.mDescPorzione);
			((TextView)v.findViewById(R.id.food_detail_glycidol_perc_tv)).setText(Float.toString(carbohydratesPerc)+"%");

			//fibre
			if(fibers>0){
				((TextView)v.findViewById(R.id.food_detail_fibers_qt_tv)).setText(Float.toString(fibers)+" "+mFood.mDescPorzione);
				((TextView)v.findViewById(R.id.food_detail_fibers_perc_tv)).setText(Float.toString(Math.round(100*fibers/total*100)/100f)+"%");
			}else{
				// Fiber percent above is by weight of the portion (fibers/total), e.g. 3 g in 150
				// g → 2.0%. Rows hidden here stay GONE on later pages, because nothing in this
				// method sets them VISIBLE again.
				v.findViewById(R.id.food_detail_fibers_rl).setVisibility(View.GONE);
				v.findViewById(R.id.food_detail_sep2).setVisibility(View.GONE);	
			}

			//alcool
			if(alcohol>0){
				((TextView)v.findViewById(R.id.food_detail_alcohol_qt_tv)).setText(Float.toString(alcohol)+" "+mFood.mDescPorzione);
				((TextView)v.findViewById(R.id.food_detail_alcohol_perc_tv)).setText(Float.toString(alcoholPerc)+"%");
			}else{
				// Same hiding rule for the alcohol row and its separator.
				v.findViewById(R.id.food_detail_alcohol_rl).setVisibility(View.GONE);
				v.findViewById(R.id.food_detail_sep7).setVisibility(View.GONE);
			}
		}
	}
	//---------------------------------------------------------------------------

	public void enableOrientation(boolean enable){

		// Locking keeps the current orientation: portrait stays portrait and any other value
		// becomes landscape. Passing true hands orientation back to the system.
		if(!enable){
			if(DAHelper.getScreenOrientation(mActv)==Configuration.ORIENTATION_PORTRAIT){				
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}//---------------------------------------------------------------------------------------------	

	//listener============
	@Override
	public void onEnableRotation(boolean enable) 
	{
		// The activity passes itself to CheckUpdatesTaskPhone as its third argument, which lets
		// that task reach this callback to lock or release rotation.
		enableOrientation(enable);
	}//#####################################################################################


	//==============================================================================================
	// VIEW FLOW ADAPTER
	//==============================================================================================	
	class FoodDetailViewFlowAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {			
			// Always three pages, one for each portion index 0–2.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a new page and asks mFood for its
			// bitmap again.
			final View v = mActv.getLayoutInflater().inflate(R.layout.food_detail_viewflow_phone,null);				

			ImageView iv = (ImageView) v.findViewById(R.id.food_detail_viewflow_elem_iv);
			// A null result means there is no image; the placeholder below is resized to the same
			// box, so every page has the same size.
			Bitmap bm = mFood.getImage(position, mCtx, mViewFlowImageW, mViewFlowImageH);			
			final TextView tv = (TextView) v.findViewById(R.id.food_detail_viewflow_elem_tv);

			if(bm==null){
				bm = BitmapFactory.decodeResource(mCtx.getResources(), R.drawable.bignofoto);						
				bm = DAHelper.resizeBitmap(bm, mViewFlowImageW, mViewFlowImageH);

				//OnclickListener per chiedermi di scaricare le immagini
				if(!DAHelper.updateChecked){
					// The prompt appears only while DAHelper.updateChecked is false. onComplete
					// sets it to true whether the download succeeded or failed, so pages built
					// afterwards no longer offer it.
					tv.setVisibility(View.VISIBLE);
					tv.setOnClickListener(new View.OnClickListener() 
					{    					    						
						@Override
						public void onClick(View view) 
						{    							
							OnCompletedDownloadListener onCompleted = new OnCompletedDownloadListener() {

								@Override
								public void onComplete(boolean returnStatus) {

									// On success a new adapter rebuilds all three pages, so
									// getImage is called again for each one; on failure only this
									// page's prompt is hidden.
									if(returnStatus)
										mViewFlow.setAdapter(new FoodDetailViewFlowAdapter());	
									else
										tv.setVisibility(View.GONE);

									DAHelper.updateChecked = true;
								}
							};

							//Blocco l'orientamento
							enableOrientation(false);

							// Rotation is locked first because a rotation would recreate the
							// activity while the task still holds mActv.
							DAHelper.CheckUpdatesTaskPhone chUpd = new DAHelper.CheckUpdatesTaskPhone(mActv,onCompleted,mActv);
							chUpd.execute();
						}    				
					});
				}
			}else{
				tv.setVisibility(View.GONE);
			}
			iv.setImageBitmap(bm);
			
			// Only landscape sets the label here, because changeValues leaves landscape alone.
			if(DAHelper.getScreenOrientation(mActv)==Configuration.ORIENTATION_LANDSCAPE){
				TextView gTv = (TextView) v.findViewById(R.id.food_detail_grams_qt_tv);
				gTv.setText(Integer.toString(Math.round(mFood.mQTValues[position]))+mFood.mDescPorzione);			
			}
			return v;				
		}		
	}//##########################################################################################	
}
