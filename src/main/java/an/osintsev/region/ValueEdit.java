/*
 * Shows the stored dollar-rate text from shared preferences, defaulting to the kyrs string, with
 * the keyboard hidden until the field is tapped. OK stores the entered text as typed once it
 * parses as a float; cancel closes without writing.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Edits the dollar rate in roubles that the rouble prices use. Only a number is stored; anything
 * else shows a message and the screen stays open.
 */
public class ValueEdit extends Activity {
    private SharedPreferences mSettings;
    TextView t_edite;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.priceedite);
        // Keeps the soft keyboard from opening over the prefilled value when the screen starts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTitle(getResources().getString(R.string.valueprice));
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.textInfoEdite)).setText(getResources().getString(R.string.valuecurrency));
        t_edite = findViewById(R.id.e_edite);
        t_edite.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), getString(R.string.kyrs)));
    }

    public void button_Click(View view) {
        int id = view.getId();
        if (id == R.id.edite_ok) {
            // The text is only checked, never rewritten. Float.parseFloat also accepts surrounding
            // spaces and forms such as 1e2, and those are stored exactly as typed.
            String value = t_edite.getText().toString();
            try {
                // Empty text is not a number either.
                Float.parseFloat(value);
            } catch (NumberFormatException ex) {
                Toast.makeText(this, getResources().getString(R.string.msg_editeprice), Toast.LENGTH_LONG).show();
                // Returning here leaves the screen open and the stored value unchanged.
                return;
            }
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(getString(R.string.APP_PREFERENCES_APP_PREFERENCES_PRICERUBVALUE), value);
            editor.commit();
            finish();
        } else if (id == R.id.edite_cancel) {
            finish();
        }
    }
}
