/*
 * Unlocks the full version of the app. ByiByi records the unlock as a true
 * APP_PREFERENCES_TYPEMOZG flag in private preferences and then closes the screen. The unlock can
 * come from a Play Billing in-app purchase (new, restored at connection, or already owned), from a
 * Parse cloud function reporting earlier purchases for the stored id, or from moving on to
 * BuyActivity, Full3 or AdsShow. onCreate connects the billing client, which loads SKU details
 * into mSkuDetailsMap for launchBilling and queries existing purchases. The buy handlers call
 * checkfull first, so a user who has already unlocked is sent away instead of buying again.
 */
package an.osintsev.region;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullVersion extends AppCompatActivity  {

    private ImageView butB, butB2, butOnDay, butYandex;
    private SharedPreferences mSettings;
    /**
     * Cached unlock flag, refreshed from preferences by checkfull; it is false when onCreate runs.
     */
    boolean mozg=false;
    /**
     * True when the stored ad day matches today. It swaps the day button image and makes
     * onClickbyiday do nothing.
     */
    boolean mozg_day=false;
    private BillingClient mBillingClient;
    /**
     * Filled asynchronously by querySkuDetails, keyed by SKU; it is empty until the billing
     * service answers.
     */
    private Map<String, SkuDetails> mSkuDetailsMap=new HashMap();
    /**
     * Id read from preferences and sent to the cloud function as "email" when it is non-empty.
     */
    private String setid="";
    /**
     * Payment page address from the cloud function. It is empty until the function answers, which
     * keeps butYandex hidden.
     */
    private String yandex_http="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullver);

        setTitle(getResources().getString(R.string.fullver));

        String APP_PREFERENCES = getResources().getString(R.string.APP_PREFERENCES);
        mSettings = getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);
        Integer day=0;
        Integer month=0;

        if (!mozg) {
            day = 0;
            month = 0;
            day = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSDAY), day);
            month = mSettings.getInt(getString(R.string.APP_PREFERENCES_ADSMONTH), month);
            // получаем системное время
            Calendar c = Calendar.getInstance();
            // month_t holds the week of the year, so the stored values 12 and 15 match only on the
            // 12th of a month that falls in week 15.
            Integer day_t = c.get(Calendar.DAY_OF_MONTH);
            Integer month_t = c.get(Calendar.WEEK_OF_YEAR);

            if (day_t.equals(day) & month_t.equals(month)) {
                mozg_day = true;
            }
        }

        butOnDay = findViewById(R.id.byidayfull);
        butB = findViewById(R.id.butByi);
        butB2 = findViewById(R.id.butByi2);
        butYandex = findViewById(R.id.butYandex);
        // Outside the name_ru locale, the second buy button and the payment button are hidden and
        // the cloud function is not called. In that locale, butYandex stays invisible, keeping its
        // space, until checkParse reveals it.
        if (!getResources().getString(R.string.name).equals("name_ru")) {
            butB2.setVisibility(View.GONE);
            butYandex.setVisibility(View.GONE);
        }else {
            butB2.setVisibility(View.VISIBLE);
            butYandex.setVisibility(View.INVISIBLE);
            setid = mSettings.getString(getString(R.string.APP_PREFERENCES_MYID), "");
            checkParse(setid);
        }

        if (mozg_day) {
            butOnDay.setImageResource(R.drawable.proadmobadd);
        }else {
            butOnDay.setImageResource(R.drawable.proadmob);
        }

        try {
            // ITEM_ALREADY_OWNED unlocks at once. OK passes each purchase that contains the mSkuId
            // product to handlePurchase. A null list or any other code, such as a cancel, does
            // nothing.
            mBillingClient = BillingClient.newBuilder(this).setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK || billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        if (purchases != null) {

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                ByiByi();
                            }

                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                for (int i = 0; i < purchases.size(); i++) {
                                    if (purchases.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))) {
                                        handlePurchase(purchases.get(i));
                                    }

                                }
                            }
                        }
                    }
                }
            }).enablePendingPurchases().build();

            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {

                    // butB becomes visible only after a successful setup, and the purchase query
                    // runs only then.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        butB.setVisibility(View.VISIBLE);
                        querySkuDetails();
                        // Restores an earlier purchase. A PURCHASED mSkuId item unlocks only if
                        // its token contains the trueId string; otherwise an error alert is shown.
                        // Pending items are ignored here.
                        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build(),  new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                                if (list != null) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (list.get(i).getSkus().contains(getResources().getString(R.string.mSkuId))) {
                                            if (list.get(i).getPurchaseState()==Purchase.PurchaseState.PURCHASED) {
                                                if (list.get(i).getPurchaseToken().contains(getResources().getString(R.string.trueId))) {
                                                    ByiByi();
                                                    Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                                                }else {
                                                    alert(getResources().getString(R.string.msg_errore_token));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        }catch (Throwable ex){
            // If building or connecting the client throws, the billing button is hidden and the
            // other routes remain.
            butB.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.aboutpro, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true; only the about item has an action.
        if (item.getItemId() == R.id.menu_about_pro) {
                Intent intent = new Intent(this, AboutFull.class);
                startActivity(intent);
        }

        return true;
    }

    /**
     * Acknowledges a PURCHASED item that is not yet acknowledged, and unlocks only when the
     * acknowledgement reports OK or ITEM_ALREADY_OWNED. A PENDING purchase shows an alert and
     * unlocks nothing.
     */
    public void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                ByiByi();
                            }else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                                ByiByi();
                            }
                        }
            };
            if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                    }
                } else
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                alert(getResources().getString(R.string.PENDING_purchased));
                        }
}

    /**
     * Requests details for the single mSkuId product. The results are keyed by SKU so
     * launchBilling can look them up with the same resource string. A non-OK answer leaves the map
     * unchanged.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add(getResources().getString(R.string.mSkuId));

        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    for (SkuDetails skuDetails : skuDetailsList) {
                        mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                    }
                }
            }
        });
    }

    /**
     * Starts the purchase flow with the cached details for SKU_ID. The outcome arrives through the
     * PurchasesUpdatedListener, not the returned result. Any Throwable while building the params
     * or launching shows the not-supported alert.
     */
    public void launchBilling(String SKU_ID) {
        try {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(mSkuDetailsMap.get(SKU_ID))
                    .build();

            BillingResult responseCode = mBillingClient.launchBillingFlow(this, billingFlowParams);
        } catch (Throwable e) {
            alert(getResources().getString(R.string.msg_no_support));
        }
    }

    public void onClickByi(View view) {
        // checkfull may finish the activity; the purchase starts only while the stored flag is
        // still false.
        checkfull();
        if (!mozg) {
            launchBilling(getResources().getString(R.string.mSkuId));
        }
    }

    public void onClickByi2(View view) {
        checkfull();
        if (!mozg) {
            startActivity(new Intent(this, BuyActivity.class));
        }
    }

    /**
     * Re-reads the unlock flag into mozg and closes the screen when it is already set, so every
     * buy route is gated on fresh preferences.
     */
    public void checkfull(){
        mozg = mSettings.getBoolean(getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG), false);
        if (mozg) {
            finish();
        }
    }

    public void onClickYandex(View view) {
        checkfull();
        if (!mozg) {
            Intent Yandex = new Intent(this, Full3.class);
            Yandex.putExtra("an.osintsev.region.http", yandex_http);
            startActivity(Yandex);
        }
    }

    /**
     * The ad route works only when today's ad day does not match. It opens AdsShow and closes this
     * screen.
     */
    public void onClickbyiday(View view) {
        if (!mozg_day) {
            Intent Yandex = new Intent(this, AdsShow.class);
            startActivity(Yandex);
            finish();
        }
    }

    void alert(String str) {
        AlertDialog.Builder MessageDialogBuilder = new AlertDialog.Builder(this);
        MessageDialogBuilder.setMessage(str);
        MessageDialogBuilder.setNeutralButton("OK", null);
        MessageDialogBuilder.create().show();
    }

    /**
     * commit writes synchronously, so the flag is stored before finish and checkfull sees it
     * immediately.
     */
    public void ByiByi() {
        // добавляем запись в SharedPreferences
        SharedPreferences.Editor editor = mSettings.edit();
        String APP_PREFERENCES_TYPEMOZG = FullVersion.this.getResources().getString(R.string.APP_PREFERENCES_TYPEMOZG);
        editor.putBoolean(APP_PREFERENCES_TYPEMOZG, true);
        editor.commit();
        finish();
    }

    /**
     * Sends the key, the google flag, the app type (under both "app" and "type") and a derived key
     * to the cloud function named by GetCheckPay. The call runs in the background, and the answer
     * drives butYandex and the restore.
     */
    private void checkParse(String key){
        HashMap<String, Object> test = new HashMap<>();
        if (!key.equals("")) {test.put("email",key);}
        boolean b_google = this.getResources().getBoolean(R.bool.google);
        if (b_google) {test.put("google",1);}
        int typeAPP = this.getResources().getInteger(R.integer.typeAPP);
        test.put("app",typeAPP);
        test.put("type",typeAPP);
        // The value is computed by DeCode from two string resources and characters 4 to 13 of
        // default_web_client_id.
        test.put(getResources().getString(R.string.MyKey), DeCode.decode(getString(R.string.GarryKey),DeCode.GetKey(getString(R.string.TrueKey),getString(R.string.default_web_client_id).substring(4, 14))));
        ParseCloud.callFunctionInBackground(getResources().getString(R.string.GetCheckPay), test, new FunctionCallback<HashMap>() {
            public void done(HashMap ratings, ParseException e) {
                // Errors and null replies leave the screen unchanged.
                if (e == null) {
                    if (ratings != null) {
                        Boolean p=(Boolean)ratings.get("enabled");
                        String h=(String)ratings.get("http_pay");
                        if (h!=null){
                            yandex_http=h;
                        }
                        // butYandex is shown only if "enabled" is TRUE and a non-empty http_pay
                        // arrived; a missing "enabled" counts as false.
                        if (Boolean.TRUE.equals(p) && !yandex_http.equals("")){
                            butYandex.setVisibility(View.VISIBLE);
                        }else {
                            butYandex.setVisibility(View.INVISIBLE);
                        }


                        // A missing count_buy becomes 0; any positive count restores the full
                        // version with a toast.
                        int count=0;
                        Integer count0=(Integer)ratings.get("count_buy");
                        if (count0==null){
                            count=0;
                        }else {
                            count=count0;
                        }

                        if (count>0){
                            Toast.makeText(FullVersion.this, getResources().getString(R.string.msg_fullrest), Toast.LENGTH_LONG).show();
                            ByiByi();
                        }
                    }
                }
            }
        });
    }

}
