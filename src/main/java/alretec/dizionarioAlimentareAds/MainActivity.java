/*
 * Hosts the food list and the detail fragment on one screen and acts as the listener of both. Each
 * fragment gets this activity as its listener when it is attached. A tapped id swaps a new detail
 * fragment into food_detail_pane. A download request runs the update check, and its outcome goes
 * to whichever detail fragment sits in the pane when the check ends.
 */
package alretec.dizionarioAlimentareAds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Tablet layout: the food list beside a pane that shows the tapped food's FoodDetailFragment.
 */
public class MainActivity extends FragmentActivity implements OnFoodListEventListener, OnFoodDetailEventListener {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);
		// Listeners are set on attach, not in onCreate, so fragments that the system restores from
		// saved state are wired as well.
		if(fragment instanceof FoodListFragment)
			((FoodListFragment)fragment).setOnFoodListEventListener(this);
		else if(fragment instanceof FoodDetailFragment)
			((FoodDetailFragment)fragment).setOnFoodDetailEventListener(this);
	}

	@Override
	public void onItemClick(long id)
	{
		// replace drops whatever detail was shown before. commit is asynchronous, so the new pane
		// appears only once the main looper runs the transaction.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.food_detail_pane, new FoodDetailFragment(id, this)).commit();
	}

	@Override
	public void onDownloadImages()
	{
		new DAHelper.CheckUpdatesTask(this, new OnCompletedDownloadListener() {

			@Override
			public void onComplete(boolean returnStatus)
			{
				// The fragment is looked up when the task ends, not captured before it starts, so
				// a detail swapped in during the download is the one that gets updated.
				FoodDetailFragment detail = (FoodDetailFragment) getSupportFragmentManager().findFragmentById(R.id.food_detail_pane);
				// As on the phone: new images rebuild the pages, otherwise the labels are hidden.
				if(returnStatus)
					detail.reloadViewFlowAdapter();
				else
					detail.setCheckUpdateTextViewVisibility(View.GONE);
				// This is set on both outcomes, so a failed check also counts as checked.
				DAHelper.updateChecked = true;
			}
		}).execute();
	}
}
