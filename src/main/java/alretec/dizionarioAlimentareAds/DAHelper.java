/*
 * Static helpers shared by the activities: version numbers and the server address loaded from the
 * database, screen measurements, food queries that each open and close DBManager around one call,
 * and an image-pack update flow. The update flow posts the installed image version to a server and
 * reads a pipe-separated reply. If the server is ahead, it downloads numbered zip files one at a
 * time, unzips each into an external storage folder, raises the stored image version by one and
 * reloads it, until the server version is reached. The flow exists twice: the Phone classes use
 * ProgressDialog and AlertDialog.Builder and lock rotation through a listener, while the others
 * use dialog fragments on a FragmentActivity. getVerDizionario must run before any update check,
 * because serverAddress and verImmagini feed the request and the file names.
 */
package alretec.dizionarioAlimentareAds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Metodi e variabili di utilita' per tutte le Activity<br/><br/>
 * 
 * - Variabili con le versioni di database, immagini e software (utilizzabili dopo getVerDizionario)<br/>
 * - Accesso ai dati tramite il DBManager<br/>
 * - Controllo e download degli aggiornamenti delle immagini<br/>
 * - Algoritmi per l'ordinamento di stringhe
 */
public class DAHelper{

    /**
     * Screen classes ordered from smallest to largest so they can be compared numerically, as
     * resizePreview does with >= SCREEN_LARGE; SCREEN_UNDEFINED sorts below all of them.
     */
    public static final int SCREEN_UNDEFINED = -1;
    public static final int SCREEN_SMALL = 0;
    public static final int SCREEN_NORMAL = 1;
    public static final int SCREEN_LARGE = 2;
    public static final int SCREEN_XLARGE = 3;
    
    public static final int VERSION_PHONE = 0;
    public static final int VERSION_TABLET = 1;
    
    /**
     * Leading and trailing slashes let this folder be concatenated directly, both after the
     * external storage root for local files and as a path segment inside the server URLs.
     */
    public static final String EXTERNAL_STORAGE_DIR = "/DizionarioAlimentare/";
    
    /**
     * Null until getVerDizionario has run; every request and download URL starts with it.
     */
    public static String serverAddress;
	/**
	 * verDB and verImmagini are assigned only by getVerDizionario; verImmagini is the installed
	 * image-pack version that the update flow compares with the server's and uses to name the next
	 * zip. resizePreview reads screenSize.
	 */
	public static int verDB,verImmagini,sdk,appVersion,screenSize,screenLayout;
	public static float density;
	public static String verSoftware;
	public static boolean updateChecked=false;

    /**
     * resizePreview compares screenDpi against the DisplayMetrics density constants, so it must
     * hold such a value, not a raw pixel count.
     */
    public static int screenH,screenW,screenDpi;
    public static Activity mActv;
    
	/**
	 * Returns the Configuration.SCREENLAYOUT_SIZE_* bits (undefined 0, small 1, normal 2, large 3,
	 * xlarge 4). These do not match SCREEN_SMALL..SCREEN_XLARGE (0..3), so the two scales must not
	 * be mixed.
	 */
	public static int getScreenLayout(Context ctx){
	    int screenLayout = ctx.getResources().getConfiguration().screenLayout;
	    return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
	}

	/**
	 * Each test overwrites the previous one, so the largest class whose width and height minimums
	 * both hold wins. For example, 480 x 800 passes small, normal and large (480 >= 480, 800 >=
	 * 640) but fails xlarge (480 < 720), giving SCREEN_LARGE. Anything under 320 on either side
	 * stays SCREEN_UNDEFINED.
	 */
	public static int getScreenSize(int width, int height) {
		int screenSize=SCREEN_UNDEFINED;

		if (width>=320 && height>=320)
			screenSize=SCREEN_SMALL;
		if (width>=320 && height>=470)
			screenSize=SCREEN_NORMAL;
		if (width>=480 && height>=640)
			screenSize=SCREEN_LARGE;
		if (width>=720 && height>=960)
			screenSize=SCREEN_XLARGE;
		return screenSize;
	}
	
	/**
	 * Compares the default display's current width and height. Equal sides give
	 * ORIENTATION_SQUARE, a narrower width gives portrait, and otherwise landscape.
	 */
	public static int getScreenOrientation(Activity actv){
		
		int orientation;
		Display getOrient = actv.getWindowManager().getDefaultDisplay();
		if(getOrient.getWidth()==getOrient.getHeight()){
		    orientation = Configuration.ORIENTATION_SQUARE;
		} else{ 
		    if(getOrient.getWidth() < getOrient.getHeight()){
		        orientation = Configuration.ORIENTATION_PORTRAIT;
		    }else { 
		         orientation = Configuration.ORIENTATION_LANDSCAPE;
		    }
		}
		return orientation;
	}
	
	/**
	 * The database is closed before the values are unboxed, so the map must already hold plain
	 * values. VerDB and VerImmagini must be Integer entries, because a missing one throws
	 * NullPointerException on unboxing.
	 */
	public static void getVerDizionario(Context ctx){
		DBManager db = DBManager.getInstance(ctx);
		db.open();
		HashMap<String, Object> map = db.getVerDizionario();
		db.close();
		verDB = (Integer)map.get("VerDB");
		verImmagini = (Integer)map.get("VerImmagini");
		verSoftware = (String)map.get("VerSoftware");
		serverAddress = (String)map.get("serverAddress");
	}
	
    /**
     * Each call runs a full open, query and close cycle on the DBManager instance; the shorter
     * overloads below fill the omitted arguments with a null filter and false flags.
     */
    public static Food[] getFoodsList(Context ctx, boolean getCategory, String filter, boolean getPreferred){
        DBManager db = DBManager.getInstance(ctx);
        db.open();
        Food[] fl = db.getFoods(getCategory, filter, getPreferred);
        db.close();
        return fl;
    }
    
    public static Food[] getFoodsList(Context ctx, boolean getCategory, boolean getPreferred){
        return getFoodsList(ctx, getCategory, null, getPreferred);
    }
    
    public static Food[] getFoodsList(Context ctx, boolean getCategory){
        return getFoodsList(ctx, getCategory, null, false);
    }
    
    public static Food[] getFoodsList(Context ctx){
        return getFoodsList(ctx, false, null, false);
    }
    
    /**
     * Same per-call open and close cycle as getFoodsList, for a single row looked up by id.
     */
    public static Food getFood(long id, Context ctx){
        DBManager db = DBManager.getInstance(ctx);
        db.open();
        Food f = db.getFood(id);
        db.close();
        return f;
    }
	
    /**
     * Returns the float array from DBManager for the given food id, again inside one open and
     * close cycle.
     */
    public static float[] getFoodData(long id, Context ctx){
        DBManager db = DBManager.getInstance(ctx);
        db.open();
        float[] f = db.getFoodData(id);
        db.close();
        return f;
    }

    /**
     * Write counterpart of the readers above, with the same open and close cycle around the single
     * update.
     */
    public static void addPreferred(long id, Context ctx){
        DBManager db = DBManager.getInstance(ctx);
        db.open();
        db.addPreferred(id);
        db.close();
    }

	/**
	 * Orders strings ignoring case. "banana" comes before "Mela" here, while plain compareTo would
	 * put "Mela" first because 'M' (77) is below 'b' (98). A null element makes compare throw.
	 */
	static class StringComparator implements Comparator<String> {
		@Override
		public int compare(String object1, String object2) {
			return object1.compareToIgnoreCase(object2);
		}
		}

	/**
	 * Arrays.sort works in place, so the caller's array is reordered and the same reference is
	 * returned.
	 */
	public static String[] stringSort(String[] source) {
	  Arrays.sort(source, new StringComparator());
	  return source;
	 }
	
    /**
     * Reads the whole stream into memory in 1 KB chunks before decoding. The stream is not closed
     * here, so the caller keeps ownership of it.
     */
    public static Bitmap decryptImgIS(InputStream is) throws IOException{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count;
        while ((count = is.read(buffer))!= -1){
            bos.write(buffer, 0, count);
        }
        byte[] imgbuffer = bos.toByteArray();
        
        // ogni byte e' in XOR con il byte precedente gia' decifrato
        for (int i = 1; i < imgbuffer.length; i++)
            imgbuffer[i] ^= imgbuffer[i - 1];
        // Worked chain: stored bytes 0x10 0x30 0x31 decode to 0x10 0x20 0x11, since the first byte
        // stays as is and each later one is XORed with the already decoded byte before it.
        // decodeByteArray returns null if the result is not a decodable image.
        return BitmapFactory.decodeByteArray(imgbuffer, 0, imgbuffer.length);
    }
    
    /**
     * Cuts the default language to two lowercase letters and looks for it among the
     * supported_locale entries. Entry 0 is the fallback and the starting result, which is why the
     * loop begins at 1. With an array such as {"it","en"}, a device in "en" gets "en" and one in
     * "fr" gets "it".
     */
    public static String getSupportedLocale(Context ctx){
        String locale=Locale.getDefault().getLanguage();
        locale=locale.substring(0,2).toLowerCase();
        String[] supportedLocale=ctx.getResources().getStringArray(R.array.supported_locale);
        String prefix=supportedLocale[0];
        for (int i=1;i<supportedLocale.length;i++){
            if (locale.compareTo(supportedLocale[i])==0)
            prefix=locale;
        }
        return prefix;
    }
    
    /**
     * The true flag asks for filtered (smoothed) scaling; the result is a new bitmap of exactly
     * width x height pixels, ignoring the source's aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int width, int height){
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
    
	/**
	 * Default 55 x 45 pixels applies to densities not listed in the switch. Low and medium give 70
	 * x 57, and high gives 220 x 180. Any screenSize of SCREEN_LARGE or more then forces 220 x 180
	 * whatever the density. Both statics must be set before the first call.
	 */
	public static Bitmap resizePreview(Bitmap bm) {
		int width=55;
		int height=45;
		switch (DAHelper.screenDpi) {
		case DisplayMetrics.DENSITY_LOW:
            width=70;
            height=57;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
            width=70;
            height=57;
			break;
		case DisplayMetrics.DENSITY_HIGH:
            width=220;
            height=180;
			break;
		default:
			break;
		}
       if(DAHelper.screenSize>=SCREEN_LARGE){
           width=220;
           height=180;
       }
	    return resizeBitmap(bm, width, height);
	}
	
	/** A reply without the two numbers (an error text) is the server's failure. */
	private static void checkReply(String[] rString, String responseString) throws ClientProtocolException {
	    // Index 0 is not checked. A reply with fewer than three parts leaves null entries, and
	    // Integer.parseInt(null) also throws NumberFormatException, so short replies are rejected
	    // too. The tasks turn the resulting ClientProtocolException into return code -2.
	    try {
	        Integer.parseInt(rString[1]);
	        Integer.parseInt(rString[2]);
	    } catch (NumberFormatException e) {
	        throw new ClientProtocolException(responseString, e);
	    }
	}
	
	/**
	 * Blocking network call, so it is invoked only from doInBackground. It returns the reply split
	 * on '|': index 1 is the server image version and index 2 is a size in bytes, which the dialog
	 * divides by 1024*1024 to show megabytes. Both are checked as integers before returning.
	 */
	private static String[] checkUpdatesPhone(Context ctx) throws UnsupportedEncodingException, ClientProtocolException,
	IOException {
	    
	    String[] rString = new String[3];
	    Resources r = ctx.getResources();
	    
	    String locale = getSupportedLocale(ctx);
		HttpClient httpclient = new DefaultHttpClient();
		// With locale "en", for example, the path becomes serverAddress +
		// "/en/DizionarioAlimentare/Mobile/Mobile.aspx", because EXTERNAL_STORAGE_DIR supplies
		// both surrounding slashes.
		HttpPost httppost = new HttpPost(serverAddress+"/"+locale+DAHelper.EXTERNAL_STORAGE_DIR+"Mobile/Mobile.aspx");
		// Add your data
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		nameValuePairs.add(new BasicNameValuePair("p", r.getString(R.string.id_programma)));
		nameValuePairs.add(new BasicNameValuePair("lng", "it"));
		nameValuePairs.add(new BasicNameValuePair("t", r.getString(R.string.action_richiedi_ver_imm)));
		// Sends the installed image version, so verImmagini must already be loaded by
		// getVerDizionario.
		nameValuePairs.add(new BasicNameValuePair("d", Integer.toString(DAHelper.verImmagini)));
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

		// Execute HTTP Post Request
		HttpResponse response = httpclient.execute(httppost);
		String responseString = EntityUtils.toString(response.getEntity());
		Log.v("ThisApp", "response " + responseString);
		// Splitting "x|5|2097152" fills rString with "x", "5" and "2097152"; fewer parts leave the
		// remaining slots null for checkReply to reject.
		TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(responseString);
		int i=0;
		for (String s: splitter){
		    rString[i]=s;
		    i++;
		}
		checkReply(rString, responseString);
		return rString;
	}
	
	/**
	 * Makes sure the local folder exists before the first task writes the zip into it. The current
	 * verImmagini is passed as the initial version and stays fixed across the whole chain of
	 * downloads, for the "update k of n" message.
	 */
	public static void downloadImagesPhone(Context ctx, int serverImgVer, OnCompletedDownloadListener listener, 
	                 OnChangeRotationListener rotListener){
        File dir = new File (Environment.getExternalStorageDirectory()+DAHelper.EXTERNAL_STORAGE_DIR);
        if (!dir.exists())
        	dir.mkdirs();
	    new DownloadImagesAsyncPhone(ctx, serverImgVer, verImmagini, listener, rotListener).execute();
	}
	
	/**
	 * Shows a progress dialog and locks rotation, runs checkUpdatesPhone off the UI thread, then
	 * offers the outcome in an alert. Rotation is unlocked by the alert buttons on every path
	 * except two: the unknown-error path, which ends the process, and the accepted download, which
	 * leaves unlocking to DownloadImagesAsyncPhone.
	 */
	public static class CheckUpdatesTaskPhone extends AsyncTask<String, Integer, Integer>{
	    
	    Activity mActv;
	    OnCompletedDownloadListener mListener;
	    OnChangeRotationListener mRotListener;
	    ProgressDialog mDialog;
	    String[] stringResponse;
	    
	    /**
	     * Both listeners must be non-null: onPreExecute calls mRotListener at once, and the alert
	     * buttons call both.
	     */
	    CheckUpdatesTaskPhone(Activity actv, OnCompletedDownloadListener listener, OnChangeRotationListener rotListener) {
	        this.mActv = actv;
	        this.mListener = listener;
	        this.mRotListener = rotListener;
	    }
	    
	    @Override
        protected void onPreExecute(){
	        super.onPreExecute();
	        // Rotation is locked before the dialog appears, because the dialog and the later
	        // alerts are bound to mActv.
	        mRotListener.onEnableRotation(false);
	        mDialog = ProgressDialog.show(mActv, "",
                    mActv.getResources().getString(R.string.LOC010));
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            try {
               stringResponse = checkUpdatesPhone(mActv);
               return 0;
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
               return -1;
            } catch (ClientProtocolException e) {
               e.printStackTrace();
               return -2;
            } catch (IOException e) {
               e.printStackTrace();
               return -3;
            }
          }
        
        @Override
        protected void onPostExecute(Integer returnCode){
            super.onPostExecute(returnCode);
            mDialog.dismiss();
            switch(returnCode){
                case -3:
                case -2:
                case -1:
                    mDialog.dismiss();
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(mActv);
                    int errorString=0;
                    switch (returnCode){
                        case -1:
                            errorString=R.string.db_net_unknown_error;
                            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }});
                            break;
                        case -2:
                        case -3:
                            errorString=R.string.LOC017;
                            alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mListener.onComplete(false);
                                    mRotListener.onEnableRotation(true);
                                }});
                            break;
                    }
                    alertbox.setMessage(mActv.getResources().getString(errorString));
                    alertbox.show();
                    break;
                case 0:

                    // Cannot throw here, because checkReply already parsed index 1 before code 0
                    // could be returned.
                    final int serverImgVer = Integer.parseInt(stringResponse[1]);
                    AlertDialog.Builder alertBox = new AlertDialog.Builder(mActv);
                    
                    // Equal versions mean nothing to download, so the listener is told false and
                    // rotation is unlocked when the user confirms.
                    if (serverImgVer==DAHelper.verImmagini){
                        alertBox.setMessage(mActv.getResources().getString(R.string.LOC026)+
                                " "+mActv.getResources().getString(R.string.LOC016));
                        alertBox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRotListener.onEnableRotation(true);
                                mListener.onComplete(false);
                            }
                        });
                    }else{
                        // Bytes to megabytes, rounded to two decimals: 1,500,000 / 1,048,576 =
                        // 1.4305..., times 100 rounds to 143, and dividing by 100 gives 1.43.
                        float dim = Integer.parseInt(stringResponse[2])/(float)(1024*1024);
                        alertBox.setMessage(mActv.getResources().getString(R.string.LOC011)+" "+
                                Float.toString((float)Math.round(dim*100)/100)+" "+mActv.getResources().getString(R.string.LOC012));
                        // Not cancelable, so the user must press one of the two buttons;
                        // dismissing it otherwise would skip both the unlock of rotation and the
                        // listener call.
                        alertBox.setCancelable(false);
                        alertBox.setNegativeButton(mActv.getResources().getString(R.string.LOC015), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                mRotListener.onEnableRotation(true);
                                mListener.onComplete(false);
                            }
                        });
                        alertBox.setPositiveButton(mActv.getResources().getString(R.string.LOC014), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Rotation stays locked here; DownloadImagesAsyncPhone unlocks it
                                // when its chain ends.
                                downloadImagesPhone(mActv, serverImgVer, mListener, mRotListener);
                            }
                        });
                    }
                    alertBox.show();
                    break;
            }
        }
	}
	
    /**
     * Sends the same request and applies the same reply parsing and check as checkUpdatesPhone;
     * CheckUpdatesTask calls it from its background thread.
     */
    private static String[] checkUpdates(Context ctx) throws UnsupportedEncodingException, ClientProtocolException,
    IOException {
        
        String[] rString = new String[3];
        Resources r = ctx.getResources();
        
        String locale = getSupportedLocale(ctx);
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(serverAddress+"/"+locale+DAHelper.EXTERNAL_STORAGE_DIR+"Mobile/Mobile.aspx");
        // Add your data
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
        nameValuePairs.add(new BasicNameValuePair("p", r.getString(R.string.id_programma)));
        nameValuePairs.add(new BasicNameValuePair("lng", "it"));
        nameValuePairs.add(new BasicNameValuePair("t", r.getString(R.string.action_richiedi_ver_imm)));
        nameValuePairs.add(new BasicNameValuePair("d", Integer.toString(DAHelper.verImmagini)));
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        // Execute HTTP Post Request
        HttpResponse response = httpclient.execute(httppost);
        String responseString = EntityUtils.toString(response.getEntity());
        Log.v("ThisApp", "response " + responseString);
        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
        splitter.setString(responseString);
        int i=0;
        for (String s: splitter){
            rString[i]=s;
            i++;
        }
        checkReply(rString, responseString);
        return rString;
    }
	
	/**
	 * Fragment-based counterpart of downloadImagesPhone: it prepares the folder and starts the
	 * first download with the current verImmagini as the fixed initial version.
	 */
	public static void downloadImages(FragmentActivity actv, int serverImgVer, OnCompletedDownloadListener listener){
	    File dir = new File (Environment.getExternalStorageDirectory()+DAHelper.EXTERNAL_STORAGE_DIR);
	      if (!dir.exists())
	        dir.mkdirs();
	    new DownloadImagesAsync(actv, serverImgVer, verImmagini, listener).execute();
	}
	
    /**
     * Fragment-based version of the update check, with no rotation handling. One
     * AlertDialogFragment is filled according to the return code and shown once at the end under
     * the tag "dialog", after the progress fragment has been dismissed.
     */
    public static class CheckUpdatesTask extends AsyncTask<String, Integer, Integer>{
        
        FragmentActivity mActv;
        OnCompletedDownloadListener mCompletedDownloadListener;
        String[] stringResponse;
        ProgressBarDialogFragment mDialogFragment;
        OnProgressBarDialogFragmentEventListener mCancelListener;
        
        CheckUpdatesTask(FragmentActivity actv, OnCompletedDownloadListener listener){
            this.mActv=actv;
            this.mCompletedDownloadListener = listener;
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            FragmentTransaction ft = mActv.getSupportFragmentManager().beginTransaction();
            mDialogFragment = new ProgressBarDialogFragment(true, true);
            mDialogFragment.setMessage(mActv.getResources().getString(R.string.LOC010));
            mDialogFragment.show(ft, "dialog");
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            try {
               // Result codes follow the same catch order and meaning as in CheckUpdatesTaskPhone.
               stringResponse = checkUpdates(mActv);
               return 0;
            } catch (UnsupportedEncodingException e) {
               e.printStackTrace();
               return -1;
            } catch (ClientProtocolException e) {
               e.printStackTrace();
               return -2;
            } catch (IOException e) {
               e.printStackTrace();
               return -3;
            }
          }
        
        @Override
        protected void onPostExecute(Integer returnCode){
            super.onPostExecute(returnCode);
            // The progress fragment is dismissed and released before the alert fragment is shown
            // under the same "dialog" tag.
            mDialogFragment.dismiss();
            mDialogFragment = null;
            FragmentTransaction ft = mActv.getSupportFragmentManager().beginTransaction();
            final AlertDialogFragment alertFragment = new AlertDialogFragment();
            int errorString=0;
            // doInBackground returns only 0, -1, -2 or -3, so every path leaves the alert with a
            // message before it is shown.
            switch(returnCode){
                case -3:
                case -2:
                case -1:
                    switch (returnCode){
                        case -1:
                            errorString=R.string.db_net_unknown_error;
                            alertFragment.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    System.exit(0);
                                }});
                            break;
                        case -2:
                        case -3:
                            errorString=R.string.LOC017;
                            alertFragment.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mCompletedDownloadListener.onComplete(false);
                                }});
                            break;
                    }
                    alertFragment.setMessage(mActv.getResources().getString(errorString));
                    break;
                case 0:
                    // Safe to parse, because checkReply validated index 1 before code 0 was
                    // returned.
                    final int serverImgVer = Integer.parseInt(stringResponse[1]);
                    
                    if (serverImgVer==DAHelper.verImmagini){
                        alertFragment.setMessage(mActv.getResources().getString(R.string.LOC026)+
                                " "+mActv.getResources().getString(R.string.LOC016));
                        alertFragment.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mCompletedDownloadListener.onComplete(false);
                            }
                        });
                    }else{
                        // Same megabyte rounding as in the phone task; for example, 2,097,152
                        // bytes gives exactly 2.0.
                        float dim = Integer.parseInt(stringResponse[2])/(float)(1024*1024);
                        alertFragment.setMessage(mActv.getResources().getString(R.string.LOC011)+" "+
                                Float.toString((float)Math.round(dim*100)/100)+" "+mActv.getResources().getString(R.string.LOC012));
                        // Here the download choice sits on the neutral button and the refusal on
                        // the negative button; no positive button is set.
                        alertFragment.setNeutralButton(mActv.getResources().getString(R.string.LOC014), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertFragment.dismiss();
                                downloadImages(mActv, serverImgVer, mCompletedDownloadListener);
                            }
                        });
                        alertFragment.setNegativeButton(mActv.getResources().getString(R.string.LOC015), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertFragment.dismiss();
                                mCompletedDownloadListener.onComplete(false);
                            }
                        });
                    }
                    break;
            }
            // Shown for every return code, with the message and buttons chosen by the switch
            // above.
            alertFragment.show(ft, "dialog");
        }
    }
	
	/**
	 * Downloads one zip per task, named after the next version (verImmagini + 1). On success it
	 * unzips the file, deletes it, stores the version raised by one, reloads the statics, and
	 * starts a fresh task while still below the server version. Going from 3 to 6, for example,
	 * runs three tasks for 4.zip, 5.zip and 6.zip.
	 */
	public static class DownloadImagesAsyncPhone extends AsyncTask<String, Integer, Integer>{
	    
        Context mCtx;
        File mFile;
        ProgressDialog mDialog;
        int mServerImgVer;
        int mInitialVer;
        OnCompletedDownloadListener mListener;
        OnChangeRotationListener mRotListener;
        String mFileName;
        
        DownloadImagesAsyncPhone(Context ctx, int serImgVersion, int initialVersion, OnCompletedDownloadListener listener, 
                OnChangeRotationListener rotListener){
            this.mCtx = ctx;
            this.mServerImgVer = serImgVersion;
            this.mInitialVer = initialVersion;
            this.mListener = listener;
            this.mRotListener = rotListener;
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            
            // The name comes from verImmagini, not from mServerImgVer, so versions are fetched one
            // step at a time. Any leftover file of the same name from an earlier attempt is
            // removed first.
            mFileName = Integer.toString(verImmagini+1)+".zip";
            mFile = new File(Environment.getExternalStorageDirectory()+DAHelper.EXTERNAL_STORAGE_DIR+mFileName);
            if (mFile.exists())
                mFile.delete();
            
            mDialog = new ProgressDialog(mCtx);
            // mInitialVer is fixed for the chain, so the counter reads "update k of n": from 3
            // toward 6, the first task shows 3 - 3 + 1 = 1 of 6 - 3 = 3, and the next one, after
            // the reload to 4, shows 2 of 3.
            String msg = mCtx.getResources().getString(R.string.downloading)+"\n"+
                    mCtx.getResources().getString(R.string.update)+" "+
                    Integer.toString(verImmagini-mInitialVer+1)+
                    mCtx.getResources().getString(R.string.of)+" "+
                    Integer.toString(mServerImgVer-mInitialVer);
            mDialog.setMessage(msg);
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDialog.setCancelable(false);
            mDialog.show();
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            try {
                String locale = getSupportedLocale(mCtx);
                // For example serverAddress + "/it/DizionarioAlimentare/Mobile/file/Img/4.zip";
                // the zip is fetched from the same locale branch used for the version check.
                URL url = new URL(serverAddress+"/"+locale+DAHelper.EXTERNAL_STORAGE_DIR+"Mobile/file/Img/"+mFileName);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                // The percentage uses a long running total, so total * 100 cannot overflow int.
                // For example, 512,000 of 2,048,000 bytes gives 25.
                int lengthOfFile = urlConnection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()+
                        DAHelper.EXTERNAL_STORAGE_DIR+mFileName);
                
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishProgress hands each value to onProgressUpdate on the UI thread, where
                    // it updates the dialog.
                    publishProgress((int) (total * 100 / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return 0;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress){
            // A horizontal ProgressDialog has a default maximum of 100, which matches the
            // percentage computed in doInBackground.
            mDialog.setProgress(progress[0]);
        }
        
        @Override
        protected void onPostExecute(Integer returnCode){
            super.onPostExecute(returnCode);
            mDialog.dismiss();
            // doInBackground returns only 0, -1 or -2, so this branch is the successful download.
            if (returnCode!=-1 && returnCode!=-2){
                // The boolean result of AZip.unzip chooses between advancing the version and
                // showing a failure; the zip is extracted into the same storage folder it was
                // saved in.
                if (AZip.unzip(Environment.getExternalStorageDirectory()+DAHelper.EXTERNAL_STORAGE_DIR+mFileName, 
                        Environment.getExternalStorageDirectory()+DAHelper.EXTERNAL_STORAGE_DIR)){
                    mFile = new File(Environment.getExternalStorageDirectory()+EXTERNAL_STORAGE_DIR+mFileName);
                    mFile.delete();
                    // The stored version rises by exactly one, then getVerDizionario reloads
                    // verImmagini, so the comparison below and the next task's file name both see
                    // the new value.
                    DBManager db = DBManager.getInstance(mCtx);
                    db.open();
                    db.setVerImmagini(verImmagini+1);
                    getVerDizionario(mCtx);
                    // Each new task repeats the cycle with the same server target and initial
                    // version until verImmagini reaches mServerImgVer.
                    if (verImmagini<mServerImgVer)
                        new DownloadImagesAsyncPhone(mCtx, mServerImgVer, mInitialVer, mListener, mRotListener).execute();
                    else{
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(mCtx);
                        alertbox.setMessage(mCtx.getResources().getString(R.string.LOC024));
                        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                             @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 mListener.onComplete(true);
                                 mRotListener.onEnableRotation(true);
                            }});
                        alertbox.show();
                    }
                }else{
                    // Unzip failure: the zip is left in place and the version is not raised, so
                    // the listener receives false and rotation is unlocked when the user confirms.
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(mCtx);
                    alertbox.setMessage(mCtx.getResources().getString(R.string.LOC022));
                    alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                         @Override
                        public void onClick(DialogInterface dialog, int which) {
                             mListener.onComplete(false);
                             mRotListener.onEnableRotation(true);
                        }});
                    alertbox.show();   
                }
            }else{
                // Download failure from either catch; the stored version is unchanged, so the same
                // file name is tried on the next attempt.
                AlertDialog.Builder alertbox = new AlertDialog.Builder(mCtx);
                alertbox.setMessage(mCtx.getResources().getString(R.string.LOC017));
                alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                         @Override
                    public void onClick(DialogInterface dialog, int which) {
                             mListener.onComplete(false);
                                    mRotListener.onEnableRotation(true);
                    }});
                alertbox.show();   
            }
        }
    }
	
	/**
	 * Fragment-based version of DownloadImagesAsyncPhone, with the same one-version-per-task chain
	 * and file naming. Failures are reported through an AlertDialogFragment, while the final
	 * success message uses AlertDialog.Builder.
	 */
	public static class DownloadImagesAsync extends AsyncTask<String, Integer, Integer>{
		
        FragmentActivity mActv;
        File mFile;
        OnCompletedDownloadListener mListener;
        int mServerImgVer;
        int mInitialVer;
        ProgressBarDialogFragment mDialogFragment;
        String mFileName;
        
        DownloadImagesAsync(FragmentActivity actv, int serImgVersion, int initialVersion, OnCompletedDownloadListener listener){
            this.mActv=actv;
            this.mServerImgVer=serImgVersion;
            this.mInitialVer=initialVersion;
            this.mListener=listener;
        }
        
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // As in the phone task, the file is named after the next version and any earlier copy
            // is deleted before the download starts.
            mFileName = Integer.toString(verImmagini+1)+".zip";
            mFile = new File(Environment.getExternalStorageDirectory()+EXTERNAL_STORAGE_DIR+mFileName);
            if (mFile.exists())
                mFile.delete();
            
            FragmentTransaction ft = mActv.getSupportFragmentManager().beginTransaction();
            mDialogFragment = new ProgressBarDialogFragment(false, false);
            // Same "update k of n" counter as the phone task, computed from the fixed mInitialVer.
            String msg = mActv.getResources().getString(R.string.downloading)+"\n"+
                    mActv.getResources().getString(R.string.update)+" "+
                    Integer.toString(verImmagini-mInitialVer+1)+
                    mActv.getResources().getString(R.string.of)+" "+
                    Integer.toString(mServerImgVer-mInitialVer);
            mDialogFragment.setMessage(msg);
            mDialogFragment.show(ft, "dialog");
        }
        
        @Override
        protected Integer doInBackground(String... params) {
            try {
                String locale = getSupportedLocale(mActv);
                URL url = new URL(serverAddress+"/"+locale+EXTERNAL_STORAGE_DIR+"Mobile/file/Img/"+mFileName);
                URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                int lengthOfFile = urlConnection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()+
                        EXTERNAL_STORAGE_DIR+mFileName);
                
                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Same long-based percentage as in DownloadImagesAsyncPhone, delivered to
                    // onProgressUpdate on the UI thread.
                    publishProgress((int) (total * 100 / lengthOfFile));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                return 0;
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -2;
            }
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress){
            // Forwards the percentage to the progress fragment created in onPreExecute.
            mDialogFragment.setProgress(progress[0]);
        }
        
        @Override
        protected void onPostExecute(Integer returnCode){
            super.onPostExecute(returnCode);
            // The progress fragment is dismissed before any result dialog, and mDialogFragment is
            // cleared afterwards.
            mDialogFragment.dismiss();
            mDialogFragment=null;
            FragmentTransaction ft = mActv.getSupportFragmentManager().beginTransaction();
            final AlertDialogFragment alertFragment = new AlertDialogFragment();
            // As in the phone task, this branch is the successful download, since doInBackground
            // returns only 0, -1 or -2.
            if (returnCode!=-1 && returnCode!=-2){
                if (AZip.unzip(Environment.getExternalStorageDirectory()+EXTERNAL_STORAGE_DIR+mFileName, 
                        Environment.getExternalStorageDirectory()+EXTERNAL_STORAGE_DIR)){
                    mFile = new File(Environment.getExternalStorageDirectory()+EXTERNAL_STORAGE_DIR+mFileName);
                    mFile.delete();
                    DBManager db = DBManager.getInstance(mActv);
                    db.open();
                    // Raises the stored version by one, then reloads verImmagini so the loop check
                    // and the next file name use it.
                    db.setVerImmagini(verImmagini+1);
                    getVerDizionario(mActv);
                    // Chains another task toward mServerImgVer; the listener receives true only
                    // once the last version is installed.
                    if (verImmagini<mServerImgVer)
                        new DownloadImagesAsync(mActv, mServerImgVer, mInitialVer, mListener).execute();
                    else{
                        AlertDialog.Builder alertbox = new AlertDialog.Builder(mActv);
                        alertbox.setMessage(mActv.getResources().getString(R.string.LOC024));
                        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                             @Override
                            public void onClick(DialogInterface dialog, int which) {
                                 mListener.onComplete(true);
                            }});
                        alertbox.show();
                    }
                }else{
                    // Unzip failure leaves the zip on disk and the version unchanged before
                    // reporting false to the listener.
                    alertFragment.setMessage(mActv.getResources().getString(R.string.LOC022));
                    alertFragment.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                         @Override
                        public void onClick(DialogInterface dialog, int which) {
                             mListener.onComplete(false);
                        }});
                    alertFragment.show(ft, "dialog");
                }
            }else{
                // Download failure from either catch; the version is unchanged and the listener
                // receives false when the user confirms.
                alertFragment.setMessage(mActv.getResources().getString(R.string.LOC017));
                alertFragment.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                         @Override
                    public void onClick(DialogInterface dialog, int which) {
                             mListener.onComplete(false);
                    }});
                alertFragment.show(ft, "dialog");
            }
        }
    }
}
