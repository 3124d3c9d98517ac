/*
 * Drives the full-version and day-unlock screens reached from the main grid and checks how
 * purchases, the email form, the payment page and a rewarded ad change the stored flags and the
 * grid. Before each test, mainScreen picks the external database and opens MainActivity2, where
 * grid position 10 opens FullVersion and position 11 opens AdsShow. A completed purchase sets the
 * "typemozg" setting, while an ad unlock stores today's day in "adsday" and the week of year in
 * "adsmonth". Screens hand their result back to the main screen through giveResult before the grid
 * count is checked.
 */
package an.osintsev.region;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class FullVersionTest extends AppTest {
    /**
     * Both fields are set again by mainScreen before every test, so no test sees another test's
     * main screen.
     */
    private MainActivity2 main;
    private GridView grid;

    @Before
    public void mainScreen() {
        useExternalDatabase();
        main = start(MainActivity2.class, null);
        grid = main.findViewById(R.id.gvMain);
    }

    /**
     * Each call clicks tile 10 again and follows to a new FullVersion screen, so a second call
     * also re-runs that screen's start-up checks.
     */
    private FullVersion fullVersion() {
        shadowOf(grid).performItemClick(10);
        return follow(main, FullVersion.class);
    }

    /**
     * Every purchase carries the SKU from R.string.mSkuId, so cases differ only in token and
     * purchase state.
     */
    private Purchase purchase(String token, int state) {
        return new Purchase(context.getString(R.string.mSkuId), token, state);
    }

    @Test
    public void playPurchaseUnlocksAndGridLosesBothTiles() {
        FullVersion screen = fullVersion();
        // Before anything is bought, the buy button is shown and butYandex is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.butByi).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.butYandex).getVisibility());

        // With no purchase queued, the click leaves the screen open and "typemozg" unset.
        screen.findViewById(R.id.butByi).performClick();
        idle();
        assertFalse(screen.isFinishing());
        assertFalse(settings().getBoolean("typemozg", false));

        // Once a PURCHASED purchase is queued, the next click sets the flag. After the result
        // reaches main, the grid drops from twelve tiles to ten, because both the full-version
        // tile and the day tile disappear.
        BillingClient.queuePurchase(purchase("token-1", Purchase.PurchaseState.PURCHASED));
        screen.findViewById(R.id.butByi).performClick();
        idle();
        assertTrue(settings().getBoolean("typemozg", false));
        giveResult(main, screen);
        assertEquals(10, grid.getAdapter().getCount());
    }

    @Test
    public void pendingPurchaseWaitsAndRestoredPurchaseIsChecked() {
        FullVersion screen = fullVersion();
        // A PENDING purchase only brings up the PENDING_purchased message and does not unlock.
        BillingClient.queuePurchase(purchase("token-2", Purchase.PurchaseState.PENDING));
        screen.findViewById(R.id.butByi).performClick();
        idle();
        assertEquals(context.getString(R.string.PENDING_purchased), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(settings().getBoolean("typemozg", false));

        // Owned purchases are checked as soon as the screen opens. The token "forged" gets
        // msg_errore_token and no unlock, while "region-restored" sets the flag and finishes the
        // screen immediately.
        BillingClient.setOwnedPurchases(purchase("forged", Purchase.PurchaseState.PURCHASED));
        fullVersion();
        assertEquals(context.getString(R.string.msg_errore_token), shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        assertFalse(settings().getBoolean("typemozg", false));

        BillingClient.setOwnedPurchases(purchase("region-restored", Purchase.PurchaseState.PURCHASED));
        assertTrue(fullVersion().isFinishing());
        assertTrue(settings().getBoolean("typemozg", false));
    }

    @Test
    public void otherPurchaseStoresEmailAndMenuOpensAbout() {
        FullVersion screen = fullVersion();
        // butByi2 leads to BuyActivity. An empty id keeps that screen open, and an entered address
        // is stored under "myid" without setting "typemozg".
        screen.findViewById(R.id.butByi2).performClick();
        BuyActivity buy = follow(screen, BuyActivity.class);
        buy.findViewById(R.id.buy_ok).performClick();
        assertFalse(buy.isFinishing());
        ((EditText) buy.findViewById(R.id.buy_id)).setText("collector@example.org");
        buy.findViewById(R.id.buy_ok).performClick();
        assertTrue(buy.isFinishing());
        assertEquals("collector@example.org", settings().getString("myid", ""));
        assertFalse(settings().getBoolean("typemozg", false));

        // The about item of the options menu starts AboutFull.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about_pro));
        assertEquals(AboutFull.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void paymentPageOpensGivenAddress() {
        // Full3 loads the address passed in the "an.osintsev.region.http" extra into its WebView.
        Full3 page = start(Full3.class, new Intent().putExtra("an.osintsev.region.http", "https://pay.example/region"));
        assertEquals("https://pay.example/region", shadowOf((WebView) page.findViewById(R.id.webyandex)).getLastLoadedUrl());
    }

    @Test
    public void dayUnlockWithoutAdChangesNothing() {
        // With no rewarded ad provided, AdsShow shows the nointernet text and the video_error
        // image, and tapping the image neither closes the screen nor stores a day.
        shadowOf(grid).performItemClick(11);
        AdsShow ads = follow(main, AdsShow.class);
        assertEquals(context.getString(R.string.nointernet), ((TextView) ads.findViewById(R.id.textads)).getText().toString());
        ImageView video = ads.findViewById(R.id.video);
        assertEquals(R.drawable.video_error, shown(video));
        video.performClick();
        assertFalse(ads.isFinishing());
        assertEquals(0, settings().getInt("adsday", 0));
    }

    @Test
    public void rewardedAdUnlocksTodayAndTablesOpen() {
        // When an ad with a reward is provided, tapping the video finishes AdsShow and stores
        // today's day of month and week of year.
        RewardedAdLoader.provide(new RewardedAd(new Reward(1, "day")));
        shadowOf(grid).performItemClick(11);
        AdsShow ads = follow(main, AdsShow.class);
        ads.findViewById(R.id.video).performClick();
        assertTrue(ads.isFinishing());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), settings().getInt("adsday", 0));
        assertEquals(today.get(Calendar.WEEK_OF_YEAR), settings().getInt("adsmonth", 0));

        // After the unlock only the day tile is gone, leaving 11 tiles. Tile 9 then opens
        // TableList directly instead of the full-version offer, and the full-version screen shows
        // proadmobadd in byidayfull.
        giveResult(main, ads);
        assertEquals(11, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(9);
        assertEquals(TableList.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(R.drawable.proadmobadd, shown(fullVersion().findViewById(R.id.byidayfull)));
    }

    @Test
    public void codeHelpersDoWhatTheySay() throws Exception {
        // Decoding with the key used for encoding returns the original text, Cyrillic included,
        // while a different key does not.
        String secret = "Ливонез 1757; ok";
        assertEquals(secret, DeCode.decode(DeCode.encode(secret, "ключ"), "ключ"));
        assertFalse(secret.equals(DeCode.decode(DeCode.encode(secret, "ключ"), "другой")));
        // Lower also lowercases Ё and Latin letters. GetCode8 keeps every fourth character
        // starting at the first, so "abcdefghi" gives a, e, i. GetCode keeps every sixth, so
        // "abcdefghijklm" gives a, g, m.
        assertEquals("ёлка abc", MyCode.Lower("ЁЛКА Abc"));
        assertEquals("aei", MyCode.GetCode8("abcdefghi"));
        assertEquals("agm", MyCode.GetCode("abcdefghijklm"));

        AboutActivity screen = start(AboutActivity.class, null);
        MyCode.alert("проверка", screen);
        assertEquals("проверка", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Analytics has no assertion, so this part only requires that the call and the queued work
        // finish without throwing.
        MyCode.Analytics("region", "user", 1, "start", screen);
        idle();
    }
}
