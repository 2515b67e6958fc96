/*
 * Shows one food's detail inside a fragment. The Food comes from an id passed to a constructor or,
 * after recreation, from the "foodID" that onSaveInstanceState stores. onCreateView sizes the
 * images, records the id with addPreferred, loads nutrient maps for portion indexes 0–2 and builds
 * a three-page ViewFlow. Each swipe calls changeValues for that index, and each page writes its
 * own portion label. A page without an image shows a prompt that forwards to
 * OnFoodDetailEventListener.onDownloadImages. The host then hides the prompts with
 * setCheckUpdateTextViewVisibility or rebuilds the pages with reloadViewFlowAdapter.
 */
package alretec.dizionarioAlimentareAds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.taptwo.android.widget.ViewFlow;

public class FoodDetailFragment extends UFragment{

	private Food mFood;
	private ViewFlow mViewFlow;		

	private ArrayList<HashMap<String,Float>> mFoodData;
	private int mViewFlowImageH;
	private int mViewFlowImageW;
	private TextView[] mCheckUpdateTextViewArray;
	private LinearLayout mPropLL;

	private static final int QT_SMALL = 0;
	private static final int QT_MEDIUM = 1;
	private static final int QT_LARGE = 2;

	private OnFoodDetailEventListener mListener;

	/**
	 * Used when the system recreates the fragment. mFood then comes back from the saved "foodID"
	 * in onCreate, before any view is built, and again in onCreateView.
	 */
	public FoodDetailFragment(){}

	/**
	 * Loads the Food at once, so ctx must be usable here. The id is kept only as mFood.mId, which
	 * is what gets saved.
	 */
	public FoodDetailFragment(long foodId, Context ctx,boolean normalChange){

		mFood = DAHelper.getFood(foodId, ctx);
	}
	/**
	 * Same loading as the constructor above.
	 */
	public FoodDetailFragment(long foodId, Context ctx){

		mFood = DAHelper.getFood(foodId, ctx);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores mFood when the no-arg constructor was used by the system, before onCreateView
		// reads it.
		if(savedInstanceState!=null && savedInstanceState.containsKey("foodID"))
			mFood = DAHelper.getFood(savedInstanceState.getLong("foodID"),getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mFood must be non-null here; the saved mId is the only state carried across recreation.
		outState.putLong("foodID", mFood.mId);
	}//---------------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);

		if(savedInstanceState!=null && savedInstanceState.containsKey("foodID"))
			mFood = DAHelper.getFood(savedInstanceState.getLong("foodID"),getActivity());
		
		Activity actv = getActivity();
		
		//calcoli immagini per viewflow
		mViewFlowImageW = actv.getWindowManager().getDefaultDisplay().getWidth()-300-200;
		mViewFlowImageH = (int)(mViewFlowImageW/1.21875);
		// Caps the height when it is too tall. Example: 1920×1000 gives 1420 wide and 1165 high;
		// 1165 > 888, so the height becomes 888 and the width becomes (int)(888*1.21875) = 1082.
		if(mViewFlowImageH>actv.getWindowManager().getDefaultDisplay().getHeight()-112){
			mViewFlowImageH = actv.getWindowManager().getDefaultDisplay().getHeight()-112;
			mViewFlowImageW = (int)(mViewFlowImageH*1.21875);
		}
		Log.v("ThisApp","getW="+Integer.toString(actv.getWindowManager().getDefaultDisplay().getWidth()));
		Log.v("ThisApp","getH="+Integer.toString(actv.getWindowManager().getDefaultDisplay().getHeight()));				
		Log.v("ThisApp","mViewFlowImageW="+Integer.toString(mViewFlowImageW));
		Log.v("ThisApp","mViewFlowImageH="+Integer.toString(mViewFlowImageH));

		// Runs on every view creation, including after a recreation.
		DAHelper.addPreferred(mFood.mId, getActivity());
		//imposto mFoodData
		mFoodData = new ArrayList<HashMap<String,Float>>();
		// List index equals the QT constant, so ViewFlow position n reads mFoodData.get(n) and
		// mQTValues[n].
		mFoodData.add(QT_SMALL, mFood.getData(QT_SMALL, actv));
		mFoodData.add(QT_MEDIUM, mFood.getData(QT_MEDIUM, actv));
		mFoodData.add(QT_LARGE, mFood.getData(QT_LARGE, actv));

		//imposto il layout
		final View rootView = inflater.inflate(R.layout.food_detail, container, false);

		TextView tv = (TextView) rootView.findViewById(R.id.food_detail_name_tv);
		tv.setText(mFood.mDescrizione);

		//la nota viene mostrata solo se mFood.mPhotoSample==1
		if(mFood.mPhotoSample==1){			
			TextView tv1 = (TextView)rootView.findViewById(R.id.food_detail_viewflow_nota_tv);			
			tv1.setVisibility(View.VISIBLE);
		}

		//imposto la viewFlow
		mViewFlow = (ViewFlow) rootView.findViewById(R.id.food_detail_viewflow);        
		mViewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {				
				changeValues(position,rootView);
			}
		});	
		// Each new adapter's constructor replaces mCheckUpdateTextViewArray with an empty array.
		mViewFlow.setAdapter(new FoodDetailViewFlowAdapter());		
		return rootView;
	}//-------------------------------------------------------------
	
	
	
	//Setta la visibilità delle textView di aggiornamento
	public void setCheckUpdateTextViewVisibility(int visibility){
		// Only getView fills the array, so all three pages must have been built since the adapter
		// was last created; otherwise an entry is still null.
		for(int i=0;i<3;i++)
			mCheckUpdateTextViewArray[i].setVisibility(visibility);
	}//-----------------------------------------
	

	/**
	 * Same calculation as the activity, except that it runs in every orientation and does not cap
	 * the protein and lipid shares at 100 before the check.
	 */
	private void changeValues(int position, View v){

		float proteins = Math.round(mFoodData.get(position).get("Proteins")*100)/100f;	
		float lipids = Math.round(mFoodData.get(position).get("Lipids")*100)/100f;	
		float carbohydrates = Math.round(mFoodData.get(position).get("Carbohydrates")*100)/100f;	
		float fibers = Math.round(mFoodData.get(position).get("Fibers")*100)/100f;
		float alcohol = Math.round(mFoodData.get(position).get("Alcohol")*100)/100f;
		float calories = Math.round(mFoodData.get(position).get("Calories")*100)/100f;			
		float total = mFood.mQTValues[position];	

		// Example: proteins 10 g and calories 200 give 40/200*1000 = 200 → 20.0%.
		float proteinsPerc = Math.round((proteins*4)/calories*1000)/10f;
		float lipidsPerc = Math.round((lipids*9)/calories*1000)/10f;
		float alcoholPerc = Math.round(((alcohol*7)/calories)*1000)/10f;
		float carbohydratesPerc = Math.round((100-proteinsPerc-lipidsPerc-alcoholPerc)*10)/10f;
		// When the shares sum past 100, carbohydrates drop to 0 and proteins take the remainder,
		// e.g. 60 + 45 + 0 = 105 → proteins 55%.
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
			// Rows set to GONE are never made VISIBLE again by this method, so they stay hidden on
			// later pages.
			v.findViewById(R.id.food_detail_fibers_rl).setVisibility(View.GONE);
			v.findViewById(R.id.food_detail_sep2).setVisibility(View.GONE);	
		}

		//alcool
		if(alcohol>0){
			((TextView)v.findViewById(R.id.food_detail_alcohol_qt_tv)).setText(Float.toString(alcohol)+" "+mFood.mDescPorzione);
			((TextView)v.findViewById(R.id.food_detail_alcohol_perc_tv)).setText(Float.toString(alcoholPerc)+"%");
		}else{
			v.findViewById(R.id.food_detail_alcohol_rl).setVisibility(View.GONE);
			v.findViewById(R.id.food_detail_sep7).setVisibility(View.GONE);
		}
	}//-------------------------------------------------------------



	//==============================================================================================
	// VIEW FLOW ADAPTER
	//==============================================================================================	
	class FoodDetailViewFlowAdapter extends BaseAdapter{

		FoodDetailViewFlowAdapter(){
			// Holds the prompt TextView for each of the three positions, so the host can toggle
			// them.
			mCheckUpdateTextViewArray = new TextView[3];
		}
		@Override
		public int getCount() {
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
			// convertView is ignored, so each call inflates a fresh page and decodes its bitmap
			// again.
			View v = getActivity().getLayoutInflater().inflate(R.layout.food_detail_viewflow,null);				

			ImageView iv = (ImageView) v.findViewById(R.id.food_detail_viewflow_elem_iv);
			Bitmap bm = mFood.getImage(position, getActivity(), mViewFlowImageW, mViewFlowImageH);
			final TextView tv = (TextView) v.findViewById(R.id.food_detail_viewflow_elem_tv);
			// Stores the prompt by position; a rebuilt page overwrites its own slot.
			mCheckUpdateTextViewArray[position] = tv;

			if(bm==null){
				bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.bignofoto);						
				bm = DAHelper.resizeBitmap(bm, mViewFlowImageW, mViewFlowImageH);

				//OnclickListener per chiedermi di scaricare le immagini
				if(!DAHelper.updateChecked){
					// This fragment never sets DAHelper.updateChecked, so the prompt keeps
					// appearing until other code changes that flag.
					tv.setVisibility(View.VISIBLE);
					tv.setOnClickListener(new View.OnClickListener() 
					{    					    						
						@Override
						public void onClick(View view) 
						{    							
							// mListener must have been set through setOnFoodDetailEventListener
							// before any tap reaches here.
							mListener.onDownloadImages();									
						}    				
					});
				}
			}else{
				tv.setVisibility(View.GONE);
			}
			iv.setImageBitmap(bm);
			// Unlike the activity, the portion label is written in every orientation.
			TextView gTv = (TextView) v.findViewById(R.id.food_detail_grams_qt_tv);
			gTv.setText(Integer.toString(Math.round(mFood.mQTValues[position]))+mFood.mDescPorzione);			
			return v;				
		}
	}//##########################################################################################	

	//rimette l'adapter della viewFlow alla sua base
	public void reloadViewFlowAdapter(){
		// A new adapter rebuilds all three pages, so images are requested again and the prompt
		// array starts over empty.
		mViewFlow.setAdapter(new FoodDetailViewFlowAdapter());    	
	}//----------------------------------------------------------------------------------------------------

	public void setOnFoodDetailEventListener(OnFoodDetailEventListener listener) {
		// Only the latest listener is kept; it receives onDownloadImages from every page's prompt.
		mListener = listener;
	}//##############################################################################################
}
