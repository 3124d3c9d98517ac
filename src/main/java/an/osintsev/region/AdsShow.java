/*
 * Shows a waiting picture, starts loading one rewarded ad at creation, and swaps picture and text
 * when the load succeeds or fails. Tapping the picture calls ShowAds, which does nothing until
 * onAdLoaded has stored the ad in mRewardedAd. Showing the ad registers an event listener whose
 * reward writes the date into shared preferences. Dismissing the ad closes the screen whether or
 * not a reward came.
 */
package an.osintsev.region;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener;
import com.yandex.mobile.ads.rewarded.RewardedAdLoader;

import java.util.Calendar;

/**
 * Full version for a day: loads a rewarded ad and shows it on a tap. The reward stores today as
 * DAY_OF_MONTH under APP_PREFERENCES_ADSDAY and WEEK_OF_YEAR under APP_PREFERENCES_ADSMONTH,
 * which the other screens compare with the current date.
 */
public class AdsShow extends AppCompatActivity {
    /**
     * Null until the load listener delivers an ad; it is the only gate that ShowAds checks.
     */
    private RewardedAd mRewardedAd;
    private ImageView video;
    private TextView textads;
    private SharedPreferences mSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showads);
        setTitle(getResources().getString(R.string.byidayfull));
        mSettings = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        video = (ImageView) findViewById(R.id.video);
        textads = (TextView) findViewById(R.id.textads);
        video.setImageResource(R.drawable.video_load);
        textads.setText(getResources().getString(R.string.waitbody));
        video.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ShowAds();
            }
        });

        // One loader per screen. A failed load only changes the picture and text, and nothing here
        // starts another load.
        RewardedAdLoader loader = new RewardedAdLoader(this);
        loader.setAdLoadListener(new RewardedAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
                video.setImageResource(R.drawable.video_ready);
                textads.setText(getResources().getString(R.string.textbyidayfull));
            }

            @Override
            public void onAdFailedToLoad(AdRequestError error) {
                video.setImageResource(R.drawable.video_error);
                textads.setText(getResources().getString(R.string.nointernet));
            }
        });
        // The ad unit id comes from the video_day string resource.
        loader.loadAd(new AdRequestConfiguration.Builder(getString(R.string.video_day)).build());
    }

    private void ShowAds() {
        if (mRewardedAd == null) {
            return;
        }
        // The listener is set just before show, so the reward and dismissal callbacks reach this
        // screen.
        mRewardedAd.setAdEventListener(new RewardedAdEventListener() {
            @Override
            public void onRewarded(Reward reward) {
                Calendar calendar = Calendar.getInstance();
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putInt(getString(R.string.APP_PREFERENCES_ADSDAY), calendar.get(Calendar.DAY_OF_MONTH));
                editor.putInt(getString(R.string.APP_PREFERENCES_ADSMONTH), calendar.get(Calendar.WEEK_OF_YEAR));
                // commit writes synchronously, so the stored day is saved before onAdDismissed
                // finishes the screen.
                editor.commit();
            }

            @Override
            public void onAdDismissed() {
                // Finishing on dismissal also covers an ad that is closed before the reward is
                // granted.
                finish();
            }
        });
        mRewardedAd.show(this);
    }
}
