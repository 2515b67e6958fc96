/*
 * Builds a modal alert dialog with an optional title, message, neutral button and negative button.
 * Callers set the parts through the setters before the fragment is shown, and onCreateDialog turns
 * each non-null part into a builder call. When the dialog is re-created, the four strings come
 * back from the saved-state Bundle through reloadState. The two listeners are kept only in fields
 * and are not saved.
 */
package alretec.dizionarioAlimentareAds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment
{
    
    private String mTitle;
    private String mMessage;
    private String mNeutralString;
    private DialogInterface.OnClickListener mNeutralOnClickListener;
    private String mNegativeString;
    private DialogInterface.OnClickListener mNegativeOnClickListener;
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Keys are written only for non-null strings, so the containsKey checks in reloadState
        // leave absent parts null.
        super.onSaveInstanceState(outState);
        if(mTitle != null)
            outState.putString("title", mTitle);
        if(mMessage != null)
            outState.putString("message", mMessage);
        if(mNeutralString != null)
            outState.putString("neutralString", mNeutralString);
        if(mNegativeString != null)
            outState.putString("negativeString", mNegativeString);
    }

    private void reloadState(Bundle savedInstanceState)
    {
        // On first creation the Bundle is null, so the values from the setters stay as they are.
        if(savedInstanceState != null)
        {
            if(savedInstanceState.containsKey("title"))
                mTitle=savedInstanceState.getString("title");
            if(savedInstanceState.containsKey("message"))
                mMessage = savedInstanceState.getString("message");
            if(savedInstanceState.containsKey("neutralString"))
                mNeutralString = savedInstanceState.getString("neutralString");
            if(savedInstanceState.containsKey("negativeString"))
                mNegativeString = savedInstanceState.getString("negativeString");
        }
    }
    
    public void setTitle(String t)
    {
        mTitle = t;
    }
    public void setMessage(String msg)
    {
        mMessage = msg;
    }
    public void setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        // text must not be null, because calling toString() on null throws NullPointerException. A
        // null listener still gives a button that closes the dialog.
        mNeutralString = text.toString();
        mNeutralOnClickListener = listener;
    }
    public void setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener)
    {
        mNegativeString = text.toString();
        mNegativeOnClickListener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // This runs before any builder call, so restored strings rather than empty fields reach
        // the dialog.
        reloadState(savedInstanceState);
        
        // The dialog cannot be dismissed with back or an outside touch; only its buttons close it.
        // DialogFragment hands its own flag to the dialog, so both are set.
        setCancelable(false);
        dialogBuilder.setCancelable(false);
        
        if(mTitle != null)
            dialogBuilder.setTitle(mTitle);
        if(mMessage != null)
            dialogBuilder.setMessage(mMessage);
        if(mNeutralString != null)
            dialogBuilder.setNeutralButton(mNeutralString, mNeutralOnClickListener);
        // If neither button is set, the dialog has no button, and with cancel disabled the user
        // has no way to close it.
        if(mNegativeString != null)
            dialogBuilder.setNegativeButton(mNegativeString, mNegativeOnClickListener);
        
        return dialogBuilder.create();
    }

}
