/*
 * Prefills e_id with the e-mail stored under APP_PREFERENCES_MYID, or with empty text when none is
 * stored. On OK the trimmed text replaces the stored value and the screen closes; on cancel it
 * closes with nothing written.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * The buyer's e-mail for a full version paid outside the store. FullVersion sends it to the
 * purchase check; an empty e-mail is refused.
 */
public class BuyActivity extends Activity {
    private SharedPreferences mSettings;
    EditText e_id;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);
        setTitle(getResources().getString(R.string.aboutcode));
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        e_id = (EditText) findViewById(R.id.buy_id);
        e_id.setText(mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), ""));
    }

    public void button_Click(View view) {
        int id = view.getId();
        if (id == R.id.buy_ok) {
            // Trimming first means text made only of spaces counts as empty: the sendemail toast
            // shows and the screen stays open.
            String email = e_id.getText().toString().trim();
            if (email.equals("")) {
                Toast.makeText(this, getResources().getString(R.string.sendemail), Toast.LENGTH_LONG).show();
                return;
            }
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(getString(R.string.APP_PREFERENCES_MYID), email);
            // commit writes before finish, so a screen resumed after this one reads the new
            // e-mail.
            editor.commit();
            finish();
        } else if (id == R.id.buy_cancel) {
            finish();
        }
    }
}
