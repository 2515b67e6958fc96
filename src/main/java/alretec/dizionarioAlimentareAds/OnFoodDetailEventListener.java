/*
 * Request from the detail view for images; MainActivity answers with CheckUpdatesTask.
 */
package alretec.dizionarioAlimentareAds;

public interface OnFoodDetailEventListener {
	void onDownloadImages();
}
