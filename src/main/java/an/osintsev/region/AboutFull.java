/*
 * Shows the fixed aboutfull layout titled with the fullver string; the screen only displays text
 * and keeps no state.
 */
package an.osintsev.region;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the full version gives.
 */
public class AboutFull extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutfull);
        setTitle(getResources().getString(R.string.fullver));
    }
}
