/*
 * One-method callback handing its implementer a boolean through onEnableRotation.
 */
package alretec.dizionarioAlimentareAds;

public interface OnChangeRotationListener {
	void onEnableRotation(boolean enable);
}
