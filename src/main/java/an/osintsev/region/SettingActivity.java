/*
 * Shows the preference screen from R.xml.settings and keeps the summaries of three list
 * preferences in step with their stored values. Each summary is the entry of a string array at the
 * index stored as a string in the default shared preferences. For the text-size list, a missing
 * value (-1) falls back to the size_text resource. A change listener registered in onCreate and
 * removed in onDestroy recomputes all three summaries, two preference screens open
 * SaveLoadActivity and ValueEdit, and nested screens get the activity's background.
 */
package an.osintsev.region;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class SettingActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private PreferenceScreen TSave, TValue;
	private ListPreference TShowMoney, TSortMoney, TSize;
	SharedPreferences sp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		TShowMoney = (ListPreference) findPreference(getResources().getString(
				R.string.APP_PREFERENCES_TYPESELECTMONEY));
		// Stored values are strings that must parse as integers and be valid indexes into the
		// matching array; the default "0" selects the first entry.
		int i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
		TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[i]);
		
		TSortMoney = (ListPreference) findPreference(getResources()
				.getString(R.string.APP_PREFERENCES_TYPESORTMONEY));
		i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
		TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[i]);
		TSize = (ListPreference) findPreference(getResources()
				.getString(R.string.APP_PREFERENCES_SIZE_TEXT));
		i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
		// -1 marks a value that was never set; the size_text resource is then parsed as the index,
		// so it must hold a number within the bounds of StrSize.
		if (i == -1)
			i = Integer.parseInt(getResources()
					.getString(R.string.size_text));
		TSize.setSummary(getResources().getStringArray(R.array.StrSize)[i]);
		TSave = (PreferenceScreen) findPreference(getResources().getString(
				R.string.SaveLoad));
		TValue = (PreferenceScreen) findPreference(getResources().getString(
				R.string.APP_PREFERENCES_PRICEVALUE));
		// Registered on the default preferences, which are the same ones the list preferences
		// write to, so every selection triggers a summary refresh until onDestroy unregisters it.
		sp.registerOnSharedPreferenceChangeListener(this);
		 // Returning false lets the preference's normal click handling continue after the activity
		 // is started.
		 TSave.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
		  @Override
		  public boolean onPreferenceClick(Preference preference) {
			 Intent intent = new Intent(SettingActivity.this, SaveLoadActivity.class);
			 startActivity(intent);
		   return false;
		  }		
		 });
		 TValue.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			  @Override
			  public boolean onPreferenceClick(Preference preference) {
				 Intent intent = new Intent(SettingActivity.this, ValueEdit.class);
				 startActivity(intent);
			   return false;
			  }		
			 });		 
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Every summary is recomputed regardless of key, so changes to unrelated preferences
		// trigger the same work. The reads go through sp, the same default preferences the
		// listener was registered on.
		int i;
		i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_TYPESELECTMONEY), "0"));
		TShowMoney.setSummary(getResources().getStringArray(R.array.monet_style)[i]);
		i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_TYPESORTMONEY), "0"));
		TSortMoney.setSummary(getResources().getStringArray(R.array.StrNameSort)[i]);
		
		// TSize is looked up again by its key here, not taken from the field set in onCreate.
		TSize = (ListPreference) findPreference(getResources()
				.getString(R.string.APP_PREFERENCES_SIZE_TEXT));
		i = Integer.parseInt(sp.getString(
				getString(R.string.APP_PREFERENCES_SIZE_TEXT), "-1"));
		if (i == -1)
			i = Integer.parseInt(getResources()
					.getString(R.string.size_text));
		TSize.setSummary(getResources().getStringArray(R.array.StrSize)[i]);
		
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		super.onPreferenceTreeClick(preferenceScreen, preference);
		// If the user has clicked on a preference screen, set up the screen

		if (preference != null) {
			if (preference instanceof PreferenceScreen) {
				PreferenceScreen screen = (PreferenceScreen) preference;

				// A nested PreferenceScreen shows its own dialog. newDrawable gives that dialog's
				// decor a separate Drawable built from the activity window's background state.
				if (screen.getDialog() != null) {

					screen.getDialog()
							.getWindow()
							.getDecorView()
							.setBackgroundDrawable(
									this.getWindow().getDecorView()
											.getBackground()
											.getConstantState()
											.newDrawable());
				}
			}
		}
		// Returns false whatever the superclass call returned.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate, so no summary refresh runs after the activity
		// is destroyed.
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
