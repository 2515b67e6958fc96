package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Checks the tablet, where a tapped food fills the pane beside the list instead of opening an
 * activity. It covers the pane's name, note and values, the portion swipe, a second tap replacing
 * the food, and a detail that survives two saves in a row.
 */
@Config(qualifiers = "xlarge-land")
public class TabletDetailTest extends AppTest {

	/** Taps a food in the tablet's list and returns the pane that shows it. */
	static View open(Activity main, String food)
	{
		tapFood(main, food);
		// tapFood idles the main looper after the click, so the asynchronous replace in
		// MainActivity.onItemClick has already run and the pane holds the new fragment.
		FoodDetailFragment detail = (FoodDetailFragment) ((FragmentActivity) main).getSupportFragmentManager()
				.findFragmentById(R.id.food_detail_pane);
		return detail.getView();
	}

	@Test
	public void tapShowsTheFoodBesideTheListAndSwipesChangePortion()
	{
		Activity main = startApp();
		View pane = open(main, "Mela");
		assertEquals("Mela", text(pane, R.id.food_detail_name_tv));
		assertEquals(View.VISIBLE, pane.findViewById(R.id.food_detail_viewflow_nota_tv).getVisibility());
		assertEquals("53.0", text(pane, R.id.food_detail_calories_qt_tv));
		// The ViewFlow lives inside the pane, so the phone test's page helper can find it starting
		// from the activity.
		View page = PhoneDetailTest.page(main);
		assertEquals("100g", text(page, R.id.food_detail_grams_qt_tv));
		assertEquals(0xEF9A9A, colour(page.findViewById(R.id.food_detail_viewflow_elem_iv)));

		swipe(pane.findViewById(R.id.food_detail_viewflow), -200);
		// As on the phone, the calories follow the page: 53.0 at 100g becomes 79.5 at 150g.
		assertEquals("79.5", text(pane, R.id.food_detail_calories_qt_tv));
		assertEquals("150g", text(PhoneDetailTest.page(main), R.id.food_detail_grams_qt_tv));

		// Tapping a second food replaces the fragment, and the view returned is the new
		// fragment's.
		pane = open(main, "Birra chiara");
		assertEquals(View.GONE, pane.findViewById(R.id.food_detail_viewflow_nota_tv).getVisibility());
		assertEquals("7.0 ml", text(pane, R.id.food_detail_alcohol_qt_tv));
		assertEquals(View.GONE, pane.findViewById(R.id.food_detail_fibers_rl).getVisibility());
	}

	@Test
	public void detailRestoredWithoutItsViewKeepsItsFood()
	{
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		tapFood(first.get(), "Mela");
		Bundle saved = new Bundle();
		first.saveInstanceState(saved).pause().stop().destroy();
		// recreated, then saved again before its views are built
		Bundle again = new Bundle();
		// Only create runs before this save. The third activity is built from this second bundle
		// alone, so Mela has to outlast a save made while no view exists.
		Robolectric.buildActivity(MainActivity.class).create(saved).saveInstanceState(again);
		View pane = Robolectric.buildActivity(MainActivity.class).setup(again).get().getSupportFragmentManager()
				.findFragmentById(R.id.food_detail_pane).getView();
		assertEquals("Mela", text(pane, R.id.food_detail_name_tv));
	}
}
