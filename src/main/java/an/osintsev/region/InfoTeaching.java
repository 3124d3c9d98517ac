/*
 * Shows the rule_teaching layout with no logic of its own; ClickClose simply finishes the screen.
 */
package an.osintsev.region;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class InfoTeaching extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_teaching);
    }

    public void ClickClose(View view) {
        finish();
    }
}
