/*
 * Loads the address from the http extra into a WebView with JavaScript enabled.
 */
package an.osintsev.region;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the payment page whose address FullVersion got from the purchase check.
 */
public class Full3 extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_yandex);
        setTitle(getResources().getString(R.string.fullver));
        WebView web = (WebView) findViewById(R.id.webyandex);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("an.osintsev.region.http"));
    }
}
