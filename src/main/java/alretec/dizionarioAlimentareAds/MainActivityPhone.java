/*
 * Phone counterpart of MainActivity: it listens to the list fragment only, and instead of filling
 * a pane it starts a separate detail activity for each tapped food.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Food list of the phone layout; a tapped food opens FoodDetailActivity.
 */
public class MainActivityPhone extends FragmentActivity implements OnFoodListEventListener {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_phone);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		if(fragment instanceof FoodListFragment)
			((FoodListFragment)fragment).setOnFoodListEventListener(this);
	}

	@Override
	public void onItemClick(long id)
	{
		Intent intent = new Intent(this, FoodDetailActivity.class);
		// The food's id travels as a long under the key "id", and the detail activity has to read
		// that same key.
		intent.putExtra("id", id);
		startActivity(intent);
	}
}
