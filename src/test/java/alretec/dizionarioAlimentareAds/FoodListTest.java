package alretec.dizionarioAlimentareAds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Checks the main list on the phone layout: its letter headers and food rows, the previews and
 * nutrient bars, the word search, the preferred filter and the banner link. Rows are read by
 * asking the adapter for fresh views, so the checks don't depend on which rows the ListView
 * happens to have laid out.
 */
public class FoodListTest extends AppTest {

	/** The rows of the list: a header's letter, or a food's name as shown. */
	private static List<String> rows(Activity activity)
	{
		ListView lv = (ListView) activity.findViewById(R.id.map_food_lv);
		List<String> rows = new ArrayList<String>();
		for(int i = 0; i < lv.getCount(); i++)
		{
			// A null convertView makes the adapter build every row, whether visible or not. Items
			// that aren't Food are headers, and they show their letter in a different TextView.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, lv.getItemAtPosition(i) instanceof Food ? R.id.food_list_elem_tv : R.id.food_list_elem_section_header_tv));
		}
		return rows;
	}

	@Test
	public void listShowsHeadersPreviewsMarksAndBars()
	{
		Activity main = startApp();
		List<String> rows = rows(main);
		// The 23 rows count headers and foods together; the search and preferred tests come back
		// to this same full count.
		assertEquals(23, rows.size());
		assertEquals(List.of("A", "Albicocche", "B", "Banane", "Birra chiara", "Burro", "C", "Carote"), rows.subList(0, 8));
		assertTrue(rows.contains("Mela *"));

		ListView lv = (ListView) main.findViewById(R.id.map_food_lv);
		int mela = rows.indexOf("Mela *");
		View row = lv.getAdapter().getView(mela, null, lv);
		assertEquals(0xE53935, colour(row.findViewById(R.id.food_list_elem_iv)));
		View banane = lv.getAdapter().getView(3, null, lv);
		// Banane has no shipped preview, so its row falls back to the nofoto drawable, which is
		// recognised by the resource it was created from.
		assertEquals(R.drawable.nofoto, shadowOf(((android.widget.ImageView) banane.findViewById(R.id.food_list_elem_iv)).getDrawable()).getCreatedFromResId());
		// Burro is nearly all lipids: its bar is green
		View graph = lv.getAdapter().getView(rows.indexOf("Burro"), null, lv).findViewById(R.id.food_list_elem_graph);
		// A view made outside a list has no size. Measuring it with 0, which is an unspecified
		// spec, and then laying it out gives it a width and height to draw into.
		graph.measure(0, 0);
		graph.layout(0, 0, graph.getMeasuredWidth(), graph.getMeasuredHeight());
		Bitmap bar = Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888);
		graph.draw(new Canvas(bar));
		assertEquals(0x00FF00, bar.getPixel(bar.getWidth() / 2, bar.getHeight() / 2) & 0xFFFFFF);

		// fast scroll: each letter leads to its header
		android.widget.SectionIndexer sections = (android.widget.SectionIndexer) lv.getAdapter();
		// Section 4 is M, and the position returned for it is the M header row itself, not the
		// first food under that header.
		assertEquals("M", sections.getSections()[4]);
		assertEquals("M", rows.get(sections.getPositionForSection(4)));
	}

	@Test
	public void searchKeepsFoodsHoldingEveryWordAndCancelClears()
	{
		Activity main = startApp();
		EditText et = (EditText) main.findViewById(R.id.map_search_et);
		View cancel = main.findViewById(R.id.map_search_cancel_btn);
		et.setText("pa se");
		// Both fragments must appear in one name, so only Pasta di semola is kept. The rows are
		// read without idling the looper, so the filter applies as soon as the text changes.
		assertEquals(List.of("P", "Pasta di semola"), rows(main));
		assertEquals(View.VISIBLE, cancel.getVisibility());

		cancel.performClick();
		assertEquals("", et.getText().toString());
		assertEquals(23, rows(main).size());
		assertEquals(View.GONE, cancel.getVisibility());
	}

	@Test
	public void preferredShowsOnlyFoodsOpenedBefore()
	{
		Activity main = startApp();
		tapFood(main, "Riso");
		// Robolectric only records the started intent, so the detail activity is launched by hand;
		// opening it is what puts Riso among the preferred foods.
		launch(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.map_preferred_btn).performClick();
		assertEquals(List.of("R", "Riso"), rows(main));
		// The first press keeps only the preferred foods and shows the LOC037 toast; the second
		// press restores the whole list.
		assertEquals(main.getString(R.string.LOC037), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.map_preferred_btn).performClick();
		assertEquals(23, rows(main).size());
	}

	@Test
	public void bannerOpensTheStorePage()
	{
		Activity main = startApp();
		main.findViewById(R.id.banner_iv).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The banner's tap opens an ACTION_VIEW intent whose URI uses the market scheme.
		assertEquals("market", intent.getData().getScheme());
	}
}
