/*
 * Row tap of the food list, carrying the tapped food's id to the host.
 */
package alretec.dizionarioAlimentareAds;

public interface OnFoodListEventListener {
	void onItemClick(long id);
}
