/*
 * Shows the fixed mycollection layout under the mycollection title; there is no logic or state
 * beyond setting content and title.
 */
package an.osintsev.region;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * What the columns of My collection mean.
 */
public class AboutCollection extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycollection);
        setTitle(getResources().getString(R.string.mycollection));
    }
}
