/*
 * Startup step that sets ad consent, initializes the Parse client, then hands over to
 * MainActivity2 and finishes itself, so it leaves no screen behind. DeCode produces the Parse
 * application id and server address from string resources and from keys returned by the native
 * region library.
 */
package an.osintsev.region;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.parse.Parse;
import com.yandex.mobile.ads.common.MobileAds;

public class MainActivity extends Activity {
    // Used to load the 'region' library on application startup.
    static {
        // The static block runs when the class is initialized, so the library is loaded before
        // onCreate calls the native methods.
        System.loadLibrary("region");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String APP_PREFERENCES = this.getResources().getString(R.string.APP_PREFERENCES);
        SharedPreferences mSettings = this.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        boolean b_APP_Consent_Request = mSettings.getBoolean(getResources().getString(R.string.APP_Consent_Request), false);
        boolean b_APP_Consent_Request_Location = mSettings.getBoolean(getResources().getString(R.string.APP_Consent_Request), false);
        MobileAds.setUserConsent(b_APP_Consent_Request);
        MobileAds.setLocationConsent(b_APP_Consent_Request_Location);
        // Initialization completes asynchronously, and the empty callback means nothing waits for
        // it.
        MobileAds.initialize(this, () -> {
            // Вызов кода, который будет выполнен после завершения инициализации.
        });

        // The native keys are built from characters 0 to 7 and 3 to 9 of default_web_client_id.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(DeCode.decode(this.getResources().getString(R.string.applicationid2), stringFromJNI(this.getString(R.string.default_web_client_id).substring(0, 8))))
                .server(DeCode.decode(this.getResources().getString(R.string.server), stringServerFromJNI(this.getString(R.string.default_web_client_id).substring(3, 10))))
                .enableLocalDataStore()
                .build()
        );
        Intent intent = new Intent(this, MainActivity2.class);
        startActivity(intent);
        finish();
    }


    /**
     * A native method that is implemented by the 'region' native library,
     * which is packaged with this application.
     */
    private native String stringFromJNI(String sTest);
    private native String stringServerFromJNI(String sTest);
}
