/*
 * Status callback of DAHelper.CheckUpdatesTask; MainActivity rebuilds the pages on true.
 */
package alretec.dizionarioAlimentareAds;

public interface OnCompletedDownloadListener {
	void onComplete(boolean returnStatus);
}
