/*
 * Reads the starting count and title from the intent and keeps the working value in kol. t_kol is
 * rewritten after each step, so the text always matches kol, and nothing goes back to the caller
 * until OK.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Sets how many copies of a coin the collector has. The arrows step the count by one, never below
 * 0; OK returns it with RESULT_OK, cancel returns nothing.
 */
public class AddMonetActivity extends Activity {
    /**
     * Working count; it starts from the kol_monet extra, or 0 when that extra is absent.
     */
    private int kol;
    TextView t_kol;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addmonet);
        kol = getIntent().getIntExtra("an.osintsev.region.kol_monet", 0);
        setTitle(getIntent().getStringExtra("an.osintsev.region.name_monet"));
        t_kol = findViewById(R.id.kolmonet);
        t_kol.setText(Integer.toString(kol));
    }

    public void button_Click(View view) {
        int id = view.getId();
        if (id == R.id.left) {
            // At 0 a left tap keeps 0: starting from 1, two taps give 0 and then 0 again.
            if (kol > 0) kol--;
            t_kol.setText(Integer.toString(kol));
        } else if (id == R.id.right) {
            kol++;
            t_kol.setText(Integer.toString(kol));
        } else if (id == R.id.ok) {
            Intent intent = new Intent();
            intent.putExtra("an.osintsev.region.kol.monet", kol);
            setResult(RESULT_OK, intent);
            finish();
        } else if (id == R.id.cancel) {
            // Cancel finishes without setResult, so the caller sees the default canceled result.
            finish();
        }
    }
}
