/*
 * Backs up and restores per-item user data of the "monets" table (count, quality, comment, price)
 * through files chosen in the system document picker. Saving runs copydataout in a background task
 * to read every row with user data into my_collection, then opens a create-document picker, and
 * onActivityResult writes the collection as delimited text. Loading opens a picker, parses the
 * chosen file into my_collection in onActivityResult, and load_base then resets all rows and
 * reapplies the parsed values in one transaction while advancing the progress bar. my_collection,
 * database and dbOpenHelper are shared by the UI thread and both tasks.
 */
package an.osintsev.region;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveLoadActivity extends Activity {
	final String DIR_SD = "region";
	ProgressBar myProgressBar;
	int myProgress;
	private ArrayList<Backup> my_collection = new ArrayList<Backup>();
	private final String DB_NAME = "region.db";
	private SQLiteDatabase database;
	private ExternalDbOpenHelper dbOpenHelper;
	private SharedPreferences mSettings;
	/**
	 * Stays -1 when the setting is absent. Only 0 selects the two-argument ExternalDbOpenHelper
	 * constructor; any other value, including -1, takes the three-argument one.
	 */
	private int path = -1;
	private final String APP_PREFERENCES = "mysettings";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saveload);
		setTitle(getResources().getString(R.string.backup));
		mSettings = getSharedPreferences(APP_PREFERENCES,
				Context.MODE_PRIVATE);
		path = mSettings.getInt(getResources().getString(
				R.string.APP_PREFERENCES_BASE_PATH), -1);
	    this.myProgressBar = this.findViewById(R.id.progressLoad);	    
	    this.myProgressBar.setVisibility(View.GONE);
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.butSave) {
			writeFileSD();
		} else if (id == R.id.butLoad) {
			readFileSD();
		}
	}

	/**
	 * Saving happens in two phases: a background task fills my_collection, then the document
	 * picker asks for a destination. The bytes are written only in onActivityResult for
	 * SaveFile_REQUEST_CODE, so my_collection must not change in between.
	 */
	void writeFileSD() {
		// collect the collection data, then ask where to save it
		new save_base().execute();
	}

	/**
	 * Accepts any text MIME type; the file-name check in onActivityResult is what filters for
	 * backups.
	 */
	void readFileSD() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/*");
		startActivityForResult(intent, MyCode.LoadFile_REQUEST_CODE);
	}

	/**
	 * onPostExecute runs on the UI thread after copydataout returns, so the picker opens even if
	 * the query failed, and the file then holds whatever my_collection contains at that moment.
	 */
	private class save_base extends AsyncTask<Void, Void, Void> {
		ProgressDialog WaitingDialog;
		@Override
		protected void onPreExecute() {
			WaitingDialog =
					ProgressDialog.show(SaveLoadActivity.this,
							getResources().getString(R.string.savehead),
							getResources().getString(R.string.createbody), true);
		}

		@Override
		protected void onPostExecute(Void result) {
			if (WaitingDialog != null && WaitingDialog.isShowing()) {
				WaitingDialog.dismiss();
			}
			Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("text/plain");
			Calendar calendar = Calendar.getInstance();
			// Calendar.MONTH is zero-based, hence the +1: day 7 with month index 2 suggests the
			// name region_7_3_<year>.bup.
			String yourmonth = Integer.toString(calendar.get(Calendar.MONTH) + 1);
			intent.putExtra(Intent.EXTRA_TITLE, "region_" +calendar.get(Calendar.DAY_OF_MONTH)+"_"+
            yourmonth + "_" + calendar.get(Calendar.YEAR) + ".bup");
			startActivityForResult(intent, MyCode.SaveFile_REQUEST_CODE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			 copydataout();
			 return null;
		}
	}
	

	void copydataout() {
		try {
			// Must stay identical to the helper selection in load_base so that backup and restore
			// use the same database.
			if (this.path == 0)
				this.dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME);
			else
				this.dbOpenHelper = new ExternalDbOpenHelper(this, DB_NAME, 0);
			
			this.database = this.dbOpenHelper.openDataBase();
						
			if (this.database != null) {
				// The list is cleared only once the database has opened, so a failed open leaves
				// its earlier contents in place.
				my_collection.clear();
				// Rows with no count, comment or price are skipped. LENGTH of a NULL column is
				// NULL, which does not satisfy the condition. Restore depends on this set, because
				// it zeroes every row first and rewrites only the saved ids.
				Cursor cursor =
						database.rawQuery( "SELECT _id,value,quality,coment,myprice from monets where value>0 or LENGTH(coment)>0 or LENGTH(myprice)>0", null);
	
					while (cursor.moveToNext()) {
				    	
						Backup backup_el = new Backup();
						backup_el.my_id = cursor.getInt(cursor.getColumnIndex("_id"));
						backup_el.my_count = cursor.getInt(cursor.getColumnIndex("value"));
						backup_el.my_quality = cursor.getInt(cursor.getColumnIndex("quality"));
						backup_el.my_comment = cursor.getString(cursor.getColumnIndex("coment")); 
						// NULLs become empty strings; otherwise string concatenation would write
						// the text "null" into the file.
						if (backup_el.my_comment == null)
							backup_el.my_comment = "";
						backup_el.my_price = cursor.getString(cursor.getColumnIndex("myprice"));
						if (backup_el.my_price == null)
							backup_el.my_price = "";
						my_collection.add(backup_el);
				    }
					cursor.close();
					if (database != null)
						database.close();
					if (dbOpenHelper != null)
						dbOpenHelper.close();
			}
		 } catch (final Throwable e) {
	         // This runs on the background thread, so the error toast is posted to the UI thread.
	         runOnUiThread(new Runnable() {
	                        public void run() {	
	                            Toast.makeText(SaveLoadActivity.this, getString(R.string.errorsave) +
	                            		e.toString(), Toast.LENGTH_LONG).show();
	                        }						
		    });
	    }
	}


@Override
public void onBackPressed() {
	finish();
}
	
@Override
protected void onActivityResult(final int requestCode, final int resultCode,
        final Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == MyCode.SaveFile_REQUEST_CODE
            && resultCode == Activity.RESULT_OK) {
        // the created document is reached through the returned URI
        Uri uri = null;
        if (data != null) {
            uri = data.getData();
            OutputStream out = null;
            try {
                out = getContentResolver().openOutputStream(uri);
                // The whole file is built in memory as one string. Each record is id, count,
                // quality, comment and price, each followed by the delimiter, then CRLF. With a
                // delimiter of ";", id 12, count 2, quality 3, an empty comment and price 50
                // become "12;2;3;;50;\r\n".
                String write_str = "";
                String delim = getString(R.string.delimeter); 
				for (int i = 0; i < my_collection.size(); i++) {
					write_str = write_str + my_collection.get(i).my_id + delim;
					write_str = write_str + my_collection.get(i).my_count+ delim;
					write_str = write_str + my_collection.get(i).my_quality+ delim;
					write_str = write_str +my_collection.get(i).my_comment + delim;
					write_str = write_str +my_collection.get(i).my_price+ delim;
					write_str = write_str + "\r\n";
				}
				// getBytes uses the platform default charset, as ByteArrayOutputStream.toString
				// does when the file is loaded, so both directions agree.
				out.write(write_str.getBytes());
            	
                Toast.makeText(this, R.string.msg_save2, Toast.LENGTH_LONG).show();
            } catch (IOException e) {
                Toast.makeText(this, getString(R.string.errorsave) + e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (out != null)
                        out.close();
                } catch (IOException e) {
                }
            }
        }
    }
    if (requestCode == MyCode.LoadFile_REQUEST_CODE
            && resultCode == Activity.RESULT_OK) {
        Uri uri = null;
        if (data != null) {
            // The display name must contain "region", as the suggested save name does; any other
            // file is rejected without being read.
            String mycap = getFileName(data.getData());
            if (mycap.contains("region")){
            	uri = data.getData();
            	InputStream fis = null;
            	try {
                    fis = getContentResolver().openInputStream(uri);
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                    int bufferSize = 1024;
                    byte[] buffer = new byte[bufferSize];

                    int len = 0;
                    while ((len = fis.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                    // my_collection is replaced only after the whole stream has been read, so an
                    // IOException during reading leaves it intact.
                    my_collection.clear();
					// Because the last line ends with CRLF, split drops the trailing empty string
					// and no empty record is added. String.split treats the delimiter resource as
					// a regular expression.
					String[] lines = byteBuffer.toString().split("\r\n");
					for (int i = 0; i < lines.length; i++) {
						// split also drops trailing empty fields. With ";", the line "12;2;3;;;"
						// yields only three components, so comment and price keep the values a new
						// Backup starts with.
						String[] components = lines[i].split(getString(R.string.delimeter));
						Backup backup = new Backup();
						for (int j = 0; j < components.length; j++) {
							if (j == 0)
								backup.my_id=Integer.parseInt(components[j]);
							if (j == 1)
								backup.my_count=Integer.parseInt(components[j]);
							if (j == 2)
								backup.my_quality=Integer.parseInt(components[j]);
							if (j == 3)
								backup.my_comment=components[j];
							if (j == 4)
								backup.my_price = components[j];
						}
						my_collection.add(backup);
					}
                    // Reached only if every line parsed. An empty file fails before this point,
                    // because "" reaches Integer.parseInt and throws.
                    new load_base().execute();
				} catch (IOException | NumberFormatException e) {
					// An unreadable file, or a line whose numbers don't parse, restores nothing.
					Toast.makeText(this, getString(R.string.errorany) + e.toString(), Toast.LENGTH_LONG).show();
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e) {
                }
            }
        } else {
			// Shown when the chosen name lacks "region"; my_collection and the database are
			// untouched.
			MyCode.alert(getString(R.string.loaderrtype), this);
        }
    }
}
}

/**
 * Writes my_collection into the table on a background thread, with one progress step per record.
 */
private class load_base extends AsyncTask<Void, Integer, Void> {
	@Override
	protected void onPreExecute() {
	    myProgressBar.setVisibility(View.VISIBLE);
        myProgress =0;
        // The maximum equals the record count and each applied record publishes i+1, so the bar is
        // full exactly after the last update.
        myProgressBar.setMax(my_collection.size());
	}

	@Override
	protected void onPostExecute(Void result) {
		myProgressBar.setVisibility(ProgressBar.GONE);
	}

	@Override
	protected Void doInBackground(Void... params) {
		 
		try {
			   if (path == 0)
				   dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME);
					else
				   dbOpenHelper = new ExternalDbOpenHelper(SaveLoadActivity.this, DB_NAME, 0);
				
				database = dbOpenHelper.openDataBase();
			if (database != null) {
				try {
					database.beginTransaction();
					// Every row is reset first, so items absent from the backup end with zero
					// count and empty text. The reset and the per-id updates share one
					// transaction, so a failure rolls back both.
					database.execSQL("update monets set value=0, quality=0, coment='', myprice=''" + " WHERE _id>-1");
					for (int i=0; i<my_collection.size(); i++) {
						String myexecsql = "update monets set value=?"
								+ ", quality=?"
								+ ", coment=?"
								+ ", myprice=?"
								+ " WHERE _id=?";
						// Values are bound as arguments, so quotes in comments need no escaping.
						// An id with no matching row updates nothing and raises no error.
						database.execSQL(myexecsql, new Object[] {
								my_collection.get(i).my_count,
								my_collection.get(i).my_quality,
								my_collection.get(i).my_comment,
								my_collection.get(i).my_price,
								my_collection.get(i).my_id });
						publishProgress(i+1);
					}
					// Without this call, endTransaction rolls back everything, including the
					// reset.
					database.setTransactionSuccessful();	
			}
			finally {
				database.endTransaction();		
				if (database != null)
					   database.close();
				if (dbOpenHelper != null)
							 dbOpenHelper.close();
			}
				
			}	 
		 } catch (final Throwable e) {
	         runOnUiThread(new Runnable() {
	                        public void run() {	
	                            Toast.makeText(SaveLoadActivity.this, getString(R.string.errordb) +
	                            		e.toString(), Toast.LENGTH_LONG).show();
	                        }						
		    });
		   // Nothing was stored, so the success message is not shown.
		   return null;
		 }
		 // Reached only when no Throwable escaped the block above.
		 runOnUiThread(new Runnable() {
	         public void run() {		 
	        	 Toast.makeText(SaveLoadActivity.this, R.string.msg_load, Toast.LENGTH_LONG).show();
	         }
	   });
		 return null;
	}
	
    /**
     * Runs on the UI thread for each publishProgress call, which is why the progress bar can be
     * updated here.
     */
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        myProgressBar.setProgress(values[0]);
    }	
}

  /**
   * Prefers the provider's DISPLAY_NAME for content URIs. Otherwise, or when the query returns no
   * row, it falls back to the last path segment, so "/docs/region_1.bup" yields "region_1.bup".
   */
  private String getFileName(Uri uri) {
      String result = null;
      if (uri.getScheme().equals("content")) {
          Cursor cursor = getContentResolver().query(uri, null, null, null, null);
          try {
              if (cursor != null && cursor.moveToFirst()) {
                  result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
              }
          } finally {
              if (cursor != null)
                  cursor.close();
          }
      }
      if (result == null) {
          result = uri.getPath();
          int cut = result.lastIndexOf('/');
          if (cut != -1) {
              result = result.substring(cut + 1);
          }
      }
      return result;
  }  
	
  /**
   * The fields are nulled after closing, so a repeated call does nothing. onDestroy uses this to
   * release anything a task left open.
   */
  public void CloseDB() {
	  if (database != null) {
		  database.close();
		  database = null;
	  }
	 if (dbOpenHelper != null) {
		  dbOpenHelper.close();
		  dbOpenHelper = null;
	 }	 
  }
  
  @Override
  protected void onDestroy() {
    CloseDB();
    super.onDestroy();
  }  
}
