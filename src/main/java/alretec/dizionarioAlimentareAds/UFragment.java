package alretec.dizionarioAlimentareAds;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class UFragment extends Fragment {
}
