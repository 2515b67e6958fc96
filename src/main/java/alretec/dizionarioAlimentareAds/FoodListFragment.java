/*
 * Shows the food dictionary as a scrolling list grouped under first-letter headers, with a text
 * filter and a preferred-only toggle. Each text or toggle change builds a new FoodListAdapter from
 * DAHelper.getFoodsList and swaps it into the ListView. mSearchString and mPreferred keep the
 * current filter, so each rebuild combines both. Tapping a food row sends its id to the listener
 * registered through setOnFoodListEventListener. The adapter mixes header strings with Food
 * objects, and each food row gets a name, a decrypted preview image from assets and a
 * FoodGraphView.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FoodListFragment extends UFragment {
	
	private OnFoodListEventListener mListener;
	
	private FoodListAdapter mAdapter;
	
	private ListView mFoodLV;
	private String mSearchString;
	/**
	 * Starts false. mSearchString stays null until the first text change, so toggling before any
	 * typing passes a null search to getFoodsList.
	 */
	private boolean mPreferred=false;
	
	private int mScreenW;
	private int mFoodGraphViewW=0;
	private int mSampleW=0;
	
	@Override public View onCreateView(LayoutInflater inflater,	ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// screen size
		mScreenW=getActivity().getWindowManager().getDefaultDisplay().getWidth();
		
		final boolean additionalFields=true;
		DAHelper.getVerDizionario(getActivity());
		View v=inflater.inflate(R.layout.food_list, container, false);
		
		mFoodLV=(ListView)v.findViewById(R.id.map_food_lv);
		mFoodLV.setFastScrollEnabled(true);
		mAdapter=new FoodListAdapter(DAHelper.getFoodsList(getActivity(), additionalFields));
		mFoodLV.setAdapter(mAdapter);
		mFoodLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows hold Strings, so only taps on Food rows reach the listener.
				if (mAdapter.getItem(position).getClass()==Food.class)
					mListener.onItemClick(mAdapter.getItemId(position));
			}
		});
		
		// search
		final EditText et=(EditText)v.findViewById(R.id.map_search_et);
		
		final ImageButton cancelBtn=(ImageButton)v.findViewById(R.id.map_search_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				et.setText("");
				cancelBtn.setVisibility(View.GONE);
			}
		});
				
		et.addTextChangedListener(new TextWatcher() {
			@Override public void afterTextChanged(Editable s) {
			}

			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence cs, int start, int before, int count) {
				
				// Keeps only ASCII letters, digits and whitespace, e.g. "café-latte" becomes
				// "caflatte".
				String s=cs.toString().replaceAll("[^a-zA-Z0-9\\s]","");
				
				mSearchString=s;
				
				// updates list
				mAdapter=new FoodListAdapter(DAHelper.getFoodsList(getActivity(), additionalFields, s, mPreferred));				
				
				// Fast scroll is switched off and back on around the adapter swap so its section
				// index is taken from the new adapter.
				mFoodLV.setFastScrollEnabled(false);
				mFoodLV.setAdapter(mAdapter);
				mFoodLV.setFastScrollEnabled(true);
				
				// The test uses the stripped string, so text made only of removed characters also
				// hides the cancel button.
				if (s.isEmpty()) {
					cancelBtn.setVisibility(View.GONE);
				}
				else {
					cancelBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		et.setImeOptions(EditorInfo.IME_ACTION_DONE); // close keyboard on enter
		
		// preferred button
		final ToggleButton tb=(ToggleButton)v.findViewById(R.id.map_preferred_btn);
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) { Toast.makeText(getActivity(),getActivity().getString(R.string.LOC037),Toast.LENGTH_SHORT).show(); }
				
				mPreferred=isChecked;
				// Passes the current search string, so toggling keeps the text filter in force.
				mAdapter=new FoodListAdapter(DAHelper.getFoodsList(getActivity(), additionalFields,mSearchString,isChecked));
				mFoodLV.setFastScrollEnabled(false);
				mFoodLV.setAdapter(mAdapter);
				mFoodLV.setFastScrollEnabled(true);
			}
		});
		
		// banner
		ImageView banner=(ImageView)v.findViewById(R.id.banner_iv);
		banner.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.goodbarber.angolodeldiabet"));
				startActivity(intent);
			}
		});
		
		return v;
	}
	

	@Override public void onResume() {
		super.onResume();		
	}
	
	/**
	 * Rebuilds from the full list, without the current search text or preferred flag.
	 */
	public void reloadFoodList() {
		
		final boolean additionalFields=true;
		mAdapter=new FoodListAdapter(DAHelper.getFoodsList(getActivity(), additionalFields));
		mFoodLV.setAdapter(mAdapter);
		
	}	
	
	
	
	
	
	public void setOnFoodListEventListener(OnFoodListEventListener l) {
		mListener=l;
	}	
	
	
	
	
	
	/**
	 * Row list in display order: a header String is placed before the first food of each starting
	 * letter.
	 */
	private class FoodListAdapter extends BaseAdapter implements SectionIndexer {
	
		Object[] list;
		String[] sections;
		HashMap<String,Integer> sectionPositions;
		
		FoodListAdapter(Food[] bodies) {
			if (bodies!=null) {
				
				sectionPositions=new HashMap<String,Integer>();
			
				Set<String> sectionsSet=new HashSet<String>();			
				ArrayList<Object> itemsList=new ArrayList<Object>();
				int nSections=0;
				
				for (int i=0;i<bodies.length;i++) {
					
					// section header test
					String k=bodies[i].mDescrizione.substring(0,1);
					if (!sectionPositions.containsKey(k)) {
						itemsList.add(k);
						// The header's row index is the food index plus the headers already
						// inserted, e.g. Apple, Avocado, Bread puts A at 0, Apple at 1, Avocado at
						// 2 and B at 2+1=3.
						sectionPositions.put(k, i+nSections);
						nSections++;
					}
					
					// sections set
					sectionsSet.add(k);
					
					itemsList.add(bodies[i]);					
				}
				
				// setting arrays of elements
				sections=sectionsSet.toArray(new String[0]);
				// The sorted section letters are what the fast scroller shows, and
				// getPositionForSection maps each one back through sectionPositions.
				sections=DAHelper.stringSort(sections);
				
				list=itemsList.toArray(new Object[0]);
			}
			else {
				// With null input, sections and sectionPositions stay null, so getSections returns
				// null.
				list=new Object[0];
			}
		}
		
		@Override public int getCount() {
			return list.length;
		}

		@Override public Object getItem(int position) {
			return list[position];
		}

		@Override public long getItemId(int position) {
			// Headers report id 0; the click handler ignores them anyway.
			if (list[position].getClass()==String.class)
				return 0;
			else
				return ((Food)list[position]).mId;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// BaseAdapter reports a single view type, so a recycled view may be the other layout.
			// The id probes below detect this and inflate the right one.
			if (convertView==null) {
				
				if (list[position].getClass()==String.class)
					v=getActivity().getLayoutInflater().inflate(R.layout.food_list_elem_secheader, null);
				else
					v=getActivity().getLayoutInflater().inflate(R.layout.food_list_elem, null);
			}
			else {
				
				v=convertView;				
				
				if (list[position].getClass()==String.class) {
					TextView test=(TextView)v.findViewById(R.id.food_list_elem_section_header_tv);
					if (test==null) // recycling against normal list items
						v=getActivity().getLayoutInflater().inflate(R.layout.food_list_elem_secheader, null);
				}
				else {
					TextView test=(TextView)v.findViewById(R.id.food_list_elem_tv);
					
					if (test==null) // recycling against section header
						v=getActivity().getLayoutInflater().inflate(R.layout.food_list_elem, null);
				}
				
			}
			
			
			if (list[position].getClass()==String.class) {
				String s=(String)list[position];
				
				TextView tv=(TextView)v.findViewById(R.id.food_list_elem_section_header_tv);
				tv.setText(s);
			}
			else {
				ImageView iv=(ImageView)v.findViewById(R.id.food_list_elem_iv);
				Food f=(Food)list[position];
				TextView tv=(TextView)v.findViewById(R.id.food_list_elem_tv);
				((FoodGraphView)v.findViewById(R.id.food_list_elem_graph)).setFood(f);
				
				// A trailing asterisk marks foods whose mPhotoSample is nonzero.
				if (f.mPhotoSample==0) {
					tv.setText(f.mDescrizione);
				}
				else {
					tv.setText(f.mDescrizione+" *");
				}
				
				// Zero means no photo. Otherwise the number names the asset file "B<n>" under the
				// locale prefix.
				if (f.mPresenzaFoto==0) {
					iv.setImageResource(R.drawable.nofoto);
				}
				else {
					String prefix=DAHelper.getSupportedLocale(getActivity());
					InputStream is=null;
					
					boolean imageExists=false;
					try { 
						// The @2x asset is tried first, then the plain one. If both exist, the
						// first stream is closed and the second replaces it, and either one marks
						// the image as present.
						is=getActivity().getAssets().open("cryptImages/"+prefix+"/anteprima/B"+f.mPresenzaFoto+"@2x"); imageExists=true; } catch(IOException e) { }
					try {
						InputStream plainIs=getActivity().getAssets().open("cryptImages/"+prefix+"/anteprima/B"+f.mPresenzaFoto);
						if(is!=null) is.close();
						is=plainIs; imageExists=true; } catch(IOException e) { }
					
					Bitmap bm = null;
					// The image is decrypted, the stream closed and then the bitmap resized. If an
					// IOException is thrown, the ImageView gets whatever bm held at that point.
					if (imageExists) {
						try {
							bm=DAHelper.decryptImgIS(is);
							is.close();
							bm=DAHelper.resizePreview(bm);
						}
						catch (IOException e) { e.printStackTrace(); }						
						iv.setImageBitmap(bm);
					}
					else {
						iv.setImageResource(R.drawable.nofoto);
					}	
				}
				
				
			}
			
			return v;
		}
		
		
		
		
		
		/**
		 * Returns the row index of the section letter's header, taken from the sorted section
		 * array.
		 */
		@Override public int getPositionForSection(int section) {
			String s=sections[section];
			return sectionPositions.get(s);
		}


		@Override public int getSectionForPosition(int position) {
			return 1;
		}


		@Override public Object[] getSections() {
			return sections;
		}
	}
}
