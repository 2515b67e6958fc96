package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

/**
 * Checks the phone's detail activity: the intent sent by a tapped row, the portion pages of the
 * ViewFlow with their own image and scaled values, the placeholder and download label of a food
 * without a photo, and which nutrient rows and energy shares are shown. Each test starts from the
 * fresh install that AppTest prepares.
 */
public class PhoneDetailTest extends AppTest {

	private static Activity open(String food)
	{
		Activity main = startApp();
		tapFood(main, food);
		return launch(shadowOf(main).getNextStartedActivity());
	}

	/** The page that the ViewFlow shows. */
	static View page(Activity detail)
	{
		org.taptwo.android.widget.ViewFlow flow = (org.taptwo.android.widget.ViewFlow) detail.findViewById(R.id.food_detail_viewflow);
		// The ViewFlow keeps several pages as children but shows only one, so the first visible
		// child is taken as the current page.
		for(int i = 0; i < flow.getChildCount(); i++)
			if(flow.getChildAt(i).getVisibility() == View.VISIBLE)
				return flow.getChildAt(i);
		throw new AssertionError("no page shown");
	}

	@Test
	public void tapOpensTheFoodAndSwipesChangePortion()
	{
		Activity main = startApp();
		tapFood(main, "Mela");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FoodDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The id arrives as the long extra "id" set by MainActivityPhone.onItemClick, and 7 is the
		// food that FoodPreviewTest loads as Mela.
		assertEquals(7, intent.getLongExtra("id", 0));

		FoodDetailActivity detail = (FoodDetailActivity) launch(intent);
		assertEquals("Mela", detail.getSupportActionBar().getTitle());
		assertEquals("100g", text(detail, R.id.food_detail_grams_qt_tv));
		assertEquals("53.0", text(detail, R.id.food_detail_calories_qt_tv));
		assertEquals(0xEF9A9A, colour(page(detail).findViewById(R.id.food_detail_viewflow_elem_iv)));

		View flow = detail.findViewById(R.id.food_detail_viewflow);
		swipe(flow, -200);
		assertEquals("150g", text(detail, R.id.food_detail_grams_qt_tv));
		// Values scale with the portion: 53.0 per 100g times 1.5 gives 79.5 at 150g.
		assertEquals("79.5", text(detail, R.id.food_detail_calories_qt_tv));
		assertEquals("0.3 g", text(detail, R.id.food_detail_proteins_qt_tv));
		assertEquals(0xE53935, colour(page(detail).findViewById(R.id.food_detail_viewflow_elem_iv)));
		swipe(flow, -200);
		swipe(flow, -200);
		// Three left swipes end on 200g, yet one right swipe goes back to 150g. So 200g follows
		// 150g directly, and one of the left swipes had no further page to move to.
		assertEquals("200g", text(detail, R.id.food_detail_grams_qt_tv));
		assertEquals(0x8E0000, colour(page(detail).findViewById(R.id.food_detail_viewflow_elem_iv)));
		swipe(flow, 200);
		assertEquals("150g", text(detail, R.id.food_detail_grams_qt_tv));
	}

	@Test
	public void foodWithoutPhotoShowsPlaceholderAndDownloadLabel()
	{
		View page = page(open("Riso"));
		// Riso has no photo, so its page shows the placeholder image and the label that starts the
		// download exercised in UpdateTest.
		assertEquals(0xCFD8DC, colour(page.findViewById(R.id.food_detail_viewflow_elem_iv)));
		assertEquals(View.VISIBLE, page.findViewById(R.id.food_detail_viewflow_elem_tv).getVisibility());
	}

	@Test
	public void energySharesAndRowsFollowTheNutrients()
	{
		Activity wine = open("Vino rosso");
		// Wine's alcohol is given in ml, together with its share of the energy.
		assertEquals("10.0 ml", text(wine, R.id.food_detail_alcohol_qt_tv));
		assertEquals("93.3%", text(wine, R.id.food_detail_alcohol_perc_tv));
		// Wine has no fibre, so the fibre row and sep2 are hidden; carrots, which have no alcohol,
		// hide the alcohol row instead.
		assertEquals(View.GONE, wine.findViewById(R.id.food_detail_fibers_rl).getVisibility());
		assertEquals(View.GONE, wine.findViewById(R.id.food_detail_sep2).getVisibility());

		Activity carrots = open("Carote");
		// fibre over the portion's grams; carbohydrates take what the others leave
		assertEquals("3.1%", text(carrots, R.id.food_detail_fibers_perc_tv));
		assertEquals("11.3%", text(carrots, R.id.food_detail_proteins_perc_tv));
		assertEquals("84.1%", text(carrots, R.id.food_detail_glycidol_perc_tv));
		assertEquals(View.GONE, carrots.findViewById(R.id.food_detail_alcohol_rl).getVisibility());
	}
}
