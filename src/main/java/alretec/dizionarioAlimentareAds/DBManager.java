/*
 * Gives the app one shared read-write handle to a prebuilt, per-locale SQLite food dictionary, and
 * reads foods and version data from it. On first use, open() copies the locale's database file
 * from assets into the databases directory, adds a preferred column to AlimRic and keeps the
 * handle in mDb. Every query method uses mDb directly, so open() must have succeeded before any of
 * them is called. getFoods and getFood turn AlimRic and AlimDati rows into Food objects, and
 * addPreferred marks a row for the onlyPreferred filter.
 */
package alretec.dizionarioAlimentareAds;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBManager extends SQLiteOpenHelper {
	
	/**
	 * This is joined to the locale prefix: for prefix es, the copied file is
	 * es_dizionarioAlimentare.sqlite in DATABASE_PATH.
	 */
	private static final String DATABASE_NAME = "dizionarioAlimentare";
	private static final int DATABASE_VERSION = 1;
	private static String DATABASE_PATH = "/data/data/alretec.dizionarioAlimentareAds/databases/";
		
	/**
	 * Created once by the first getInstance call, whose context and locale are then kept for the
	 * life of the process.
	 */
	private static DBManager mInstance = null;
	private SQLiteDatabase mDb;
	private Context mCtx;
	private String mLocalePrefix;
	
	private DBManager(Context ctxIn, String localePrefix)
	{
		super(ctxIn, localePrefix+"_"+DATABASE_NAME, null, DATABASE_VERSION);
		mLocalePrefix = localePrefix;
		mCtx = ctxIn;
	}
	public static DBManager getInstance(Context ctxIn) {
		if (mInstance == null)
		{
			String localePrefix = DAHelper.getSupportedLocale(ctxIn);
			mInstance = new DBManager(ctxIn, localePrefix);
		}
		return mInstance;
	}
	/**
	 * Left empty because the schema arrives with the copied asset file, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
	}
	@Override
	public synchronized void close()
	{
		if (mDb != null)
	        mDb.close();
		super.close();
	}
	
	/**
	 * Returns false only when copying the asset fails; a failure to open the file surfaces as an
	 * SQLiteException instead. A call with mDb already open does nothing, and a closed mDb is
	 * reopened at the same path.
	 */
	public boolean open()
	{
		String localePrefix = DAHelper.getSupportedLocale(mCtx);
		String myPath = DATABASE_PATH+mLocalePrefix+"_"+DATABASE_NAME+".sqlite";
		
		if(mDb == null)
		{
			boolean dbExist = checkDatabase(localePrefix);
			if(!dbExist)
			{
				try
				{
					copyDatabase();
					mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
					// The column is added only right after a fresh copy, because repeating ALTER
					// TABLE ADD on a database that already has the column would fail.
					modifyAlimRicTable();
					mDb.close();
					
				}catch(IOException e){
					Log.d("ThisApp", "Unable to copy database from assets");
					return false;
                }
			}
			mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		else if(!mDb.isOpen())
			mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		return true;
	}
	
	/**
	 * Tests whether the file exists by opening it read-only. An SQLiteException means there is no
	 * file yet, and a handle that did open is closed at once.
	 */
	private boolean checkDatabase(String localePrefix)
	{
		SQLiteDatabase checkDB = null;
		try{
			String myPath = DATABASE_PATH+mLocalePrefix+"_"+DATABASE_NAME+".sqlite";
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e)
		{
			//database doesn't exist yet.
			Log.v("ThisApp", "Db does not exist.");
		}
		if(checkDB != null ){                         
            checkDB.close(); 
        }                        
		return checkDB != null;
	}
	
	/**
	 * Creates only the last directory level if it is missing, then streams the asset across in
	 * 1024-byte chunks until read returns -1.
	 */
	private void copyDatabase() throws IOException{
		Log.v("ThisApp", "Copying db locale "+mLocalePrefix);
    	// Databases directory
    	File dirF = new File(DATABASE_PATH);
    	
    	if(!dirF.exists())
    		dirF.mkdir();
    	
    	//Open your local db as the input stream 
    	InputStream myInput = mCtx.getAssets().open(mLocalePrefix+"_"+DATABASE_NAME+".sqlite");     
    	// Path of the database copy
    	String outFileName = DATABASE_PATH+mLocalePrefix+"_"+DATABASE_NAME+".sqlite";    
    	//Open the output file as the output stream 
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the input file to the output file 
    	byte[] buffer = new byte[1024]; 
    	int length;    
    	while((length = myInput.read(buffer))>0){
    		myOutput.write(buffer,0,length);
    	} 
    	//Close the streams
    	myOutput.flush();        
    	myOutput.close();
    	myInput.close();
	}
	
	private void modifyAlimRicTable()
	{
		// DEFAULT 0 gives every copied row a value, so all foods start unmarked until addPreferred
		// sets 1.
		mDb.execSQL("ALTER TABLE	AlimRic ADD preferred	INTEGER NOT NULL DEFAULT 0;");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Expects exactly one row and returns null otherwise. Columns are read by position, so
	 * VerDizionario must hold VerDB, VerImmagini, VerSoftware and serverAddress in that order.
	 */
	public HashMap<String, Object> getVerDizionario()
	{
		HashMap<String, Object> hm = new HashMap<String, Object>();
		Cursor c = mDb.query("VerDizionario", null, null, null, null, null, null);
		int nResults = c.getCount();
		
		if(nResults != 1)
		{
			c.close();
			return null;
		}
		c.moveToFirst();
		
		hm.put("VerDB", c.getInt(0));
		hm.put("VerImmagini", c.getInt(1));
    	hm.put("VerSoftware", c.getString(2));
    	hm.put("serverAddress", c.getString(3));
    	
    	c.close();
    	return hm;
	}
	
	public boolean setVerImmagini(int newVer)
	{
		ContentValues cv = new ContentValues();
		cv.put("VerImmagini", newVer);
		// There is no WHERE clause, so every row changes; the result is true only when the table
		// holds exactly one row.
		return mDb.update("VerDizionario", cv, null, null) == 1;
	}
	
	public Food[] getFoods(boolean loadAdditionalData, String filter, boolean onlyPreferred)
	{
		//this function should return all foods. If filter is nonnull, return foods whose descrizione contains every space-separated word of filter
		String selection = "AlimRic._id>0";
		// The always-true seed lets each condition be appended with a plain AND. For filter "pasta
		// rossa", two LIKE clauses are added, with arguments %pasta% and %rossa% bound as
		// parameters rather than written into the SQL.
		List<String> selectionArgs = new ArrayList<String>();
		if(filter != null)
		{
			TextUtils.StringSplitter sp = new TextUtils.SimpleStringSplitter(' ');
			sp.setString(filter);
			for(String s : sp)
			{
				selection += " AND AlimRic.Descrizione LIKE ?";
				selectionArgs.add("%"+s+"%");
			}
		}
		if(onlyPreferred)
			selection += " AND AlimRic.preferred=1";
		String[] args = selectionArgs.toArray(new String[0]);
		Cursor res;
		if(loadAdditionalData)
		{
			// The LEFT JOIN keeps foods that have no AlimDati row; their six nutrition columns
			// come back NULL.
			res = mDb.rawQuery(
				"SELECT			AlimRic._id,				AlimRic.Descrizione,			AlimRic.PresenzaFoto, 			AlimRic.photoSample,			AlimDati.Calorie,			AlimDati.Alcool,			AlimDati.Proteine,			AlimDati.Lipidi,			AlimDati.Glicidi,			AlimDati.FibraTot	FROM			AlimRic	LEFT JOIN 		AlimDati	ON 			AlimRic._id=AlimDati._id	WHERE			"+selection+"	ORDER BY		AlimRic.Descrizione ASC;", args);
		} else {
			String projection[] = new String[] {"_id", "Descrizione", "PresenzaFoto", "photoSample"};
			res = mDb.query("AlimRic", projection, selection, args, null, null, "Descrizione ASC");
		}
    	
		int nres = res.getCount();
		if(nres == 0)
		{
			res.close();
			return new Food[0];
		}
    	
		res.moveToFirst();
		Food[] fl = new Food[nres];
		// Columns 0 to 3 mean the same in both queries, so one loop reads either cursor; indexes 4
		// to 9 exist only in the joined query.
		for(int i=0; i<nres; i++)
		{
			fl[i] = new Food(res.getLong(0), res.getString(1));
			fl[i].mPresenzaFoto = res.getInt(2);
			fl[i].mPhotoSample = res.getInt(3);
			
			if(loadAdditionalData)
			{
				fl[i].mAdditionalData = new HashMap<String, Float>();
				
				fl[i].mAdditionalData.put("Calories", res.getFloat(4)); //calorie
				fl[i].mAdditionalData.put("Alcohol", res.getFloat(5)); //alcol
				fl[i].mAdditionalData.put("Proteins", res.getFloat(6)); //proteine
				fl[i].mAdditionalData.put("Lipids", res.getFloat(7)); //lipidi
				fl[i].mAdditionalData.put("Carbohydrates", res.getFloat(8)); //glicidi
				fl[i].mAdditionalData.put("Fibers", res.getFloat(9)); //fibra
			}
						
			res.moveToNext();
		}
		res.close();
		return fl;
	}

	public Food[] getFoods(boolean loadAdditionalData, boolean onlyPreferred)
	{
		return getFoods(loadAdditionalData, null, onlyPreferred);
	}
	
	public Food[] getFoods(boolean loadAdditionalData)
	{
		return getFoods(loadAdditionalData, null, false);
	}

	/**
	 * Returns null unless exactly one row has the id. S, M and L become mQTValues 0, 1 and 2,
	 * which Food.getData and Food.getImage index by portion.
	 */
	public Food getFood(long id)
	{
		String projection[] = new String[] {"_id", "Descrizione", "Quantum", "S", "M", "L", "PresenzaFoto", "DescPorzione", "photoSample"};
		Cursor res = mDb.query("AlimRic", projection, "_id="+Long.toString(id), null, null, null, null);
		if(res.getCount() != 1)
		{
			res.close();
			return null;
		}
		res.moveToFirst();
		
		Food f=new Food(res.getLong(0), res.getString(1));
		f.mQuantum = res.getFloat(2);
		f.mQTValues[0] = res.getFloat(3);
		f.mQTValues[1] = res.getFloat(4);
		f.mQTValues[2] = res.getFloat(5);
		//don't load additionalData
		
		f.mPresenzaFoto = res.getInt(6);
		f.mDescPorzione = res.getString(7);
		f.mPhotoSample = res.getInt(8);
		res.close();
		
		return f;
	}
	
	public float[] getFoodData(long id)
	{
		String projection[] = new String[] { "Calorie", "Alcool", "Proteine", "Lipidi", "Glicidi", "Amido", "GlicSol", "FibraTot"};
		Cursor res = mDb.query("AlimDati", projection, "_id="+Long.toString(id), null, null, null, null);
		if(res.getCount() != 1)
		{
			res.close();
			return null;
		}
		res.moveToFirst();
		// The eight values keep projection order, from Calorie at 0 to FibraTot at 7, which
		// matches the key order Food.getData applies to its array.
		float[] data = new float[8];
		
		data[0] = res.getInt(0);
		for(int i=1; i<8; i++)
		{
			data[i] =res.getFloat(i);
		}
		res.close();
		return data;
	}
	
	public int addPreferred(long id)
	{
		ContentValues cv = new ContentValues();
		cv.put("preferred", 1);
		// Returns the number of rows changed: 1 for an existing id and 0 for an unknown one.
		// Marking the same food twice leaves the value at 1.
		return mDb.update("AlimRic", cv, "_id="+Long.toString(id), null);
	}
}
