/*
 * Shows the about layout under the action_about title and fills textVer with the app name, the
 * Version label and the installed versionName read from the package manager.
 */
package an.osintsev.region;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help: how to use the catalogue, and the app's version.
 */
public class AboutActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(getResources().getString(R.string.action_about));
        // Starts empty so that, if the package lookup throws NameNotFoundException, the line still
        // shows the name and the label, just with no number after them.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TextView textVer = findViewById(R.id.textVer);
        textVer.setText(getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.Version) + version);
    }
}
