/*
 * Provides an SQLite database that ships in the app's assets and applies versioned SQL updates to
 * it from an XML resource. Each constructor sets the target folder and calls copyDataBase, which
 * builds the file from asset parts if it is absent. It then calls getReadableDatabase, which fires
 * onUpgrade when the stored version is below DB_VERSION. onUpgrade only records the old version
 * and sets a flag, so callers must then call updateDataBase to apply the changes and openDataBase
 * to get a handle. DB_NAME and DB_PATH are static, so the most recently constructed helper sets
 * them for every instance.
 */
package an.osintsev.region;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;

public class ExternalDbOpenHelper extends SQLiteOpenHelper{
	/**
	 * Passed to the superclass, so a file stored at version 1 triggers onUpgrade when it is
	 * opened.
	 */
	private static int DB_VERSION =2;
	private static String DB_NAME = "region.db";
	private static String DB_PATH = "";
	private SQLiteDatabase mDataBase;
	private final Context mContext;
	/**
	 * Set by onUpgrade and cleared by updateDataBase; cur_oldVersion is advanced step by step as
	 * each update list succeeds.
	 */
	private boolean mNeedUpdate = false;
	private int cur_oldVersion = 0;

	/**
	 * Only indices 1 to 4 are read, by copyDBFile, so the asset parts are joined in the order
	 * "3.db", "2.db", "1.db", "4.db".
	 */
	final String[] NameSort={"0", "3", "2","1",
			                            "4", "5", "6",
			                            "7", "8", "9",
			"10", "11", "12",
			"13","14","15",
			"16", "17", "18",
			"19", "20", "21", "22"};
	
	
	
	public ExternalDbOpenHelper(Context context, String name){
		super(context, name, null, DB_VERSION);
		DB_NAME=name;
		DB_PATH = String.format("//data//data//%s//databases//", context.getPackageName()); 
		mContext = context;
		// The copy must come before getReadableDatabase, so that the helper opens the copied file
		// rather than creating an empty one.
		copyDataBase();
		this.getReadableDatabase();
	}

	public ExternalDbOpenHelper(Context context, String name, int id){
		// The absolute path is passed as the name, so SQLiteOpenHelper opens the file in the
		// external files folder rather than in the databases folder.
		super(context, context.getExternalFilesDir(null).getAbsolutePath()+File.separator+name, null, DB_VERSION);
		DB_NAME=name;
		DB_PATH = context.getExternalFilesDir(null).getAbsolutePath();
		mContext = context;
		copyDataBase();
		this.getReadableDatabase();
	}

	
	/**
	 * Does nothing unless onUpgrade flagged a version bump. Each updatelist runs only when its ver
	 * is one above the current version, in a single pass. Entries must therefore appear in
	 * ascending ver order: with version 1, ver=2 then ver=3 both run, but ver=3 then ver=2 runs
	 * only ver=2. A step that fails is thrown, wrapped in an IOException, once the pass is over.
	 */
	public void updateDataBase() throws IOException {
		
		SQLiteDatabase checkDB = null;
		SQLException failed = null;
		if (mNeedUpdate) { 
			// At version 1 or lower, a file shorter than the threshold is deleted and recopied
			// from the assets instead of being migrated. File.length() returns 0 for a missing
			// file, so a missing file is also recopied.
			if(cur_oldVersion<=1){
				File file = new File(DB_PATH +File.separator+ DB_NAME);
				if (file.length()<100888){
					if (file.exists()) {
		         		file.delete();
					}
					copyDataBase();
				}else{
					try {
						String myPath = DB_PATH +File.separator+ DB_NAME;
						checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
						if (checkDB!=null){
							try {
								XmlPullParser parser=mContext.getResources().getXml(R.xml.update);
								// Walks the XML events in order; attributes sql1 to sqlN of each
								// updatelist are run, and any that are absent are skipped.
								while (parser.getEventType() != XmlResourceParser.END_DOCUMENT){
			            	     if (parser.getEventType() == XmlResourceParser.START_TAG){
			            	    	 if (parser.getName().equals("updatelist")) {
			            	    	  		int ver = Integer.parseInt(parser.getAttributeValue(null, "ver"));
			            		            int nsql = Integer.parseInt(parser.getAttributeValue(null, "nsql"));
			            		            if ((ver-1)==cur_oldVersion) {
			            		            	try {
			            		            		checkDB.beginTransaction();
			            		            		String sql;
			            		            		for (int i=0; i<nsql; i++){
			            		            			sql=parser.getAttributeValue(null, "sql"+Integer.toString(i+1));
			            		            			if (sql!=null) checkDB.execSQL(sql);
			            		            		}
			            		            		// Set inside the transaction, so if execSQL throws,
			            		            		// the version stays put and no later entry in the
			            		            		// pass can match.
			            		            		cur_oldVersion = ver;
			            		            		checkDB.setTransactionSuccessful();
			            		            	}catch(SQLException e){
			            		            		Log.e(getClass().toString(), "Update error: "+e.toString());
			            		            		// Only the last failure is kept and rethrown.
			            		            		failed = e;
			            		            	}finally {
			            		            		checkDB.endTransaction();
			            		            	}
			            		            	Log.e("curent_version=", Integer.toString(cur_oldVersion));
			            		            }
			            		        }
			            	     	}
			            	     parser.next();
								}                                                        	
							}catch (Throwable ex){
								Log.e(getClass().toString(), "XML error: "+ex.toString());
							}
						checkDB.close();
						}
					} catch (SQLException e) {
						Log.e(getClass().toString(), "Error while checking db");
					}
				}
			} else {
				try {
					String myPath = DB_PATH +File.separator+ DB_NAME;
					checkDB = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.OPEN_READWRITE);
					if (checkDB!=null){
						try {
							XmlPullParser parser=mContext.getResources().getXml(R.xml.update);
							while (parser.getEventType() != XmlResourceParser.END_DOCUMENT){
		            	     if (parser.getEventType() == XmlResourceParser.START_TAG){
		            	    	 if (parser.getName().equals("updatelist")) {
		            	    	  		int ver = Integer.parseInt(parser.getAttributeValue(null, "ver"));
		            		            int nsql = Integer.parseInt(parser.getAttributeValue(null, "nsql"));
		            		            if ((ver-1)==cur_oldVersion) {
		            		            	try {
		            		            		checkDB.beginTransaction();
		            		            		String sql;
		            		            		for (int i=0; i<nsql; i++){
		            		            			sql=parser.getAttributeValue(null, "sql"+Integer.toString(i+1));
		            		            			if (sql!=null) checkDB.execSQL(sql);
		            		            		}
		            		            		cur_oldVersion = ver;
		            		            		checkDB.setTransactionSuccessful();
		            		            	}catch(SQLException e){
		            		            		Log.e(getClass().toString(), "Update error: "+e.toString());
		            		            		failed = e;
		            		            	}finally {
		            		            		checkDB.endTransaction();
		            		            	}
		            		            	Log.e("curent_version=", Integer.toString(cur_oldVersion));
		            		            }
		            		        }
		            	     	}
		            	     parser.next();
							}                                                        	
						}catch (Throwable ex){
							Log.e(getClass().toString(), "XML error: "+ex.toString());
							}
						checkDB.close();
					}
				} catch (SQLException e) {
					Log.e(getClass().toString(), "Error while checking db");
				}
			}
			// Cleared even after a failure, so calling again does nothing until the next
			// onUpgrade.
			mNeedUpdate =false;
			if (failed != null) throw new IOException(failed);
		}
	}	
	
	/**
	 * Checks only that the file exists, not what it contains.
	 */
	private boolean checkDataBase() {
		File dbFile = new File(DB_PATH +File.separator+ DB_NAME); 
         return dbFile.exists();
     }

     private void copyDataBase() {
    	 if (!checkDataBase()) {
             // Opening first creates the databases folder and an empty file, and closing releases
             // it before copyDBFile overwrites it. A failed copy is raised as an Error.
             this.getReadableDatabase();
    		 this.close();
             try {
            	 copyDBFile(); 
             } catch (IOException ex) {
                 throw new Error("ErrorCopyingDataBase");
             }
         }
     }

     /**
      * Left empty because the schema and data come from the copied assets.
      */
     public void onCreate(SQLiteDatabase database) {}
     public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    	 if (newVersion > oldVersion) {
    		 cur_oldVersion = oldVersion;
    		 mNeedUpdate = true;
         }
     }

    
     private void copyDBFile() throws IOException {
        InputStream mInput;
        AssetManager am = mContext.getAssets();
   		// Sorted at 205 because Arrays.binarySearch requires a sorted array.
   		String[] files1= am.list("");
    	
        String outFileName = DB_PATH +File.separator+ DB_NAME;
        // FileOutputStream truncates any existing file, so the parts replace its contents.
        OutputStream mOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        String filename;
       
        Arrays.sort(files1);

        // Join the database parts named in NameSort[1..4] from the assets, stopping at the first missing one
  		for (int i=1;i<5; i++) {
  			filename=NameSort[i]+".db";
  			if (Arrays.binarySearch(files1,filename)>=0){
  				mInput = am.open(filename);
 	  			while((length = mInput.read(buffer))>0){
 	  				mOutput.write(buffer, 0, length);
 	  			}
 	  			mInput.close();
  	  		}else {
  	  			break;
  	  		}
  		}

  		mOutput.flush();
        mOutput.close();
    }
     
    public SQLiteDatabase openDataBase() throws SQLException{
        String mPath = DB_PATH +File.separator+ DB_NAME;
        // The handle is kept so that close also closes it.
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase;
    }

    @Override
    public synchronized void close() {
	    // Closes the handle from openDataBase and then the helper's own connection.
	    if (mDataBase != null)
		    mDataBase.close();
	    super.close();
    }

    

 }
