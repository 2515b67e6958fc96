package alretec.dizionarioAlimentareAds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog of the tablet's update tasks: a spinning one, that the user may cancel, while the
 * check runs, and a bar from 0 to 100, that stays until dismissed, while a zip downloads.
 */
public class ProgressBarDialogFragment extends DialogFragment
{
	private boolean mIndeterminate;
	private String mMessage;
	private ProgressDialog mDialog;

	/**
	 * Used when the system recreates the fragment.
	 */
	public ProgressBarDialogFragment(){}

	public ProgressBarDialogFragment(boolean indeterminate, boolean cancelable)
	{
		mIndeterminate = indeterminate;
		setCancelable(cancelable);
	}

	public void setMessage(String msg)
	{
		mMessage = msg;
	}

	public void setProgress(int progress)
	{
		// Updates that come before the dialog is built are dropped.
		if(mDialog != null)
			mDialog.setProgress(progress);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(mMessage);
		mDialog.setIndeterminate(mIndeterminate);
		if(!mIndeterminate)
			mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return mDialog;
	}
}
