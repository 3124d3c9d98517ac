/*
 * Lets the user choose which columns go into a spreadsheet export and name the output file, then
 * returns the path and name to the calling activity. onCreate loads five boolean switches from the
 * "mysettings" preferences into the checkboxes and shows the Report folder under external storage
 * as the target path. onClickCheck stores each toggle as it happens, and button_Click either
 * returns the result or simply finishes. The column choices travel only through preferences, while
 * the result intent carries just the path and the file name.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class SaveActivity extends Activity {

	CheckBox CDvor, CQuality, CYear, CCount, CComent;
	EditText file;
	TextView textPath;
	private SharedPreferences mSettings;
	final String DIR_SD = "Report";
	private final String APP_PREFERENCES = "mysettings";
	private final String APP_PREFERENCES_EXCELQUALITY = "excelquality";
	private final String APP_PREFERENCES_EXCELDVOR = "exceldvor";
	private final String APP_PREFERENCES_EXCELYEAR = "excelyear";
	private final String APP_PREFERENCES_EXCELCOUNT = "excelcount";
	private final String APP_PREFERENCES_EXCELCOMENT = "excelcoment";
	/**
	 * These copies are filled only in onCreate; later toggles are read straight from the
	 * checkboxes, so these fields are not updated after startup.
	 */
	boolean b_dvor = true, b_quality = true, b_year = true, b_count = true, b_coment = true;
	private String path;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.csv_save);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// A missing key yields true, so on a first run every column starts checked.
		mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		b_dvor = mSettings.getBoolean(APP_PREFERENCES_EXCELDVOR, true);
		b_quality = mSettings.getBoolean(APP_PREFERENCES_EXCELQUALITY, true);
		b_year = mSettings.getBoolean(APP_PREFERENCES_EXCELYEAR, true);
		b_count = mSettings.getBoolean(APP_PREFERENCES_EXCELCOUNT, true);
		b_coment = mSettings.getBoolean(APP_PREFERENCES_EXCELCOMENT, true);

		CDvor = findViewById(R.id.excelDvor);
		CDvor.setChecked(b_dvor);
		CYear = findViewById(R.id.excelYear);
		CYear.setChecked(b_year);
		CQuality = findViewById(R.id.excelQuality);
		CQuality.setChecked(b_quality);
		CCount = findViewById(R.id.excelCount);
		CCount.setChecked(b_count);
		CComent = findViewById(R.id.excelComent);
		CComent.setChecked(b_coment);

		file = findViewById(R.id.e_file);
		textPath = findViewById(R.id.textPath);
		setTitle(getResources().getString(R.string.saveexcel));
		// The path is only displayed text; nothing here creates the folder, and button_Click
		// returns this text unchanged as the path extra.
		File sdPath = Environment.getExternalStorageDirectory();
		// report folder on external storage
		sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
		textPath.setText(sdPath.getAbsolutePath());

	}

	/**
	 * Each checkbox writes its own key with a synchronous commit as soon as it is toggled,
	 * so the choice survives even if the screen is closed without saving.
	 */
	public void onClickCheck(View view) {
		// Dispatches on the clicked view's id, so each checkbox in the layout must route its click
		// here; an id outside this chain does nothing.
		int id = view.getId();
		SharedPreferences.Editor editor;
		if (id == R.id.excelDvor) {
			editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_EXCELDVOR, CDvor.isChecked());
			editor.commit();
		} else if (id == R.id.excelQuality) {
			editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_EXCELQUALITY, CQuality.isChecked());
			editor.commit();
		} else if (id == R.id.excelYear) {
			editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_EXCELYEAR, CYear.isChecked());
			editor.commit();

		} else if (id == R.id.excelCount) {
			editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_EXCELCOUNT, CCount.isChecked());
			editor.commit();

		} else if (id == R.id.excelComent) {
			editor = mSettings.edit();
			editor.putBoolean(APP_PREFERENCES_EXCELCOMENT, CComent.isChecked());
			editor.commit();
		}

	}

	public void button_Click(View view) {
		Intent intent = new Intent();
		int id = view.getId();
		if (id == R.id.oksave) {
			// Only an empty name is rejected, so a name made of spaces still passes. The extension
			// is always appended: entering "coins" returns "coins.xls".
			if (!file.getText().toString().equals("")) {
				intent.putExtra("an.osintsev.region.path", textPath.getText()
						.toString());
				intent.putExtra("an.osintsev.region.file", file.getText()
						.toString() + ".xls");

				// Result code 20 is a custom value rather than RESULT_OK, so the caller has to
				// compare against 20 to pick up the extras.
				setResult(20, intent);
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.msg_filename),
						Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.cancelsave) {
			// Cancel finishes without setResult, so the caller receives RESULT_CANCELED and no
			// intent data.
			finish();
		}
	}

}
