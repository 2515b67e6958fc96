package alretec.dizionarioAlimentareAds;

/**
 * Events of a ProgressBarDialogFragment. DAHelper.CheckUpdatesTask keeps one and calls nothing on it.
 */
public interface OnProgressBarDialogFragmentEventListener {
}
