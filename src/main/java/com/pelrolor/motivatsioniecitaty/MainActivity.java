/*
 * Hosts the main tabbed screen. It combines a banner that keeps reloading while the screen is in
 * the foreground, an interstitial shown on tab changes and on some menu actions, a launch counter
 * that drives a rating prompt, and an exit dialog on back. The banner cycle runs through
 * loadBannerAdWithDelay and is gated by isResumed, which onResume sets and onPause clears.
 * onResume also posts an AdRefreshRunnable that onPause removes. showInterstitialAd requests a
 * replacement each time a shown ad is dismissed, handing the load callback this activity.
 */
package com.pelrolor.motivatsioniecitaty;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.musobou.wvenom.R;

import callbacks.AdRefreshRunnable;
import callbacks.ExitClickListener;
import callbacks.LaterListener;
import callbacks.MainInterstitialLoadCallback;
import callbacks.RateNowListener;
import callbacks.StayClickListener;
import callbacks.StoragePermissionListener;
import gallery.PagerTabsAdapter;
import permissions.PermissionRequest;

public class MainActivity extends AppCompatActivity {

    public AdView adView;
    public AdRequest adRequest;
    public InterstitialAd interstitialAd;
    /**
     * True between onResume and onPause. Delayed banner loads check it, so none fire while the
     * screen is in the background.
     */
    public boolean isResumed = false;
    /**
     * Built with the no-arg constructor, so it posts to the looper of the thread creating the
     * activity, which is the main thread.
     */
    public Handler handler = new Handler();
    public Runnable refreshRunnable;
    /**
     * 60 000 ms, so the refresh task runs one minute after each resume.
     */
    public int refreshDelayMs = 60000;
    /**
     * Limits the rating dialog to once per activity instance; a recreated activity starts with
     * false again.
     */
    public boolean ratingShown = false;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Makes the very first banner load immediate; later loads go through the 5 s delay.
     */
    public boolean firstAdLoad = true;
    public boolean adSizeSet = false;


    //EXIT BUTTON
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so nothing closes until the dialog's exit listener
        // acts.
        final Dialog exitDialog = new Dialog(this, R.style.ThemeWithRoundedCorners);
        exitDialog.setCancelable(true);
        exitDialog.setContentView(R.layout.exit_alert_layout);
        if(adView != null){
            // The banner is made invisible while the dialog is up; it keeps its layout space.
            adView.setVisibility(View.INVISIBLE);
        }

        ((CardView) exitDialog.findViewById(R.id.card)).setBackgroundResource(R.drawable.alert_background);
        Button exitButton = exitDialog.findViewById(R.id.exit);
        Button stayButton = exitDialog.findViewById(R.id.stay);
        // Both listeners receive the activity and the dialog; what they do is defined in their own
        // classes.
        stayButton.setOnClickListener(new StayClickListener(this, exitDialog));
        exitButton.setOnClickListener(new ExitClickListener(this, exitDialog));
        exitDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //----------
        //ADMOB SETTINGS
        MobileAds.initialize(this);

        MobileAds.setAppMuted(true);
        //----------
        LinearLayout linearLayout = findViewById(R.id.adPlace);


        //BANNER
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ADMob_BANNER_AD_ID));
        // The banner reloads after both a load and a failure. Since firstAdLoad is already false
        // by then, each reload waits 5 s, which keeps a cycle running while the screen is resumed.
        // A failure reuses the previous request.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Reload with a fresh request after the ad has loaded
                createAdRequest();
                loadBannerAdWithDelay();
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loadBannerAdWithDelay();
            }
        });
        linearLayout.addView(adView);
        createAdRequest();
        // This is the first call, so the banner loads immediately and firstAdLoad becomes false.
        loadBannerAdWithDelay();

        //INTERSTITIAL
        createAdRequest();
        // Uses the second request built just above, separate from the banner's request.
        InterstitialAd.load(this, getString(R.string.ADMob_INTERSTITIAL_AD_ID), adRequest, new MainInterstitialLoadCallback(this));


        //PERMISSIONS
        StoragePermissionListener permissionListener = new StoragePermissionListener(this);
        PermissionRequest.Builder permissionBuilder = new PermissionRequest.Builder(this, null);
        permissionBuilder.listener = permissionListener;
        // Asks for storage read and write; the outcome goes to StoragePermissionListener.
        permissionBuilder.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        permissionBuilder.check();


        //TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);



        //PAGER
        PagerTabsAdapter pagerTabsAdapter = new PagerTabsAdapter(getSupportFragmentManager());
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerTabsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }


            @Override
            public void onPageSelected(int pageNumber) {
                // Every tab change tries to show the interstitial; showInterstitialAd does nothing
                // while none is loaded.
                showInterstitialAd();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null when that tab is absent. The resulting exception is caught, so the
        // screen still opens without icons.
        try {
            tabLayout.getTabAt(0).setIcon(R.drawable.tab_1_icon);
            tabLayout.getTabAt(1).setIcon(R.drawable.tab_2_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SharedPreferences preferences = this.getSharedPreferences(
                getPackageName() + ".NUMBER_OF_ENTERS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Counts creations of this activity. apply updates memory at once, so the read just below
        // already sees the new value, e.g. 3 becomes 4.
        int numberOfEnters = preferences.getInt("number_of_enters", 0);
        editor.putInt("number_of_enters", numberOfEnters + 1);
        editor.apply();

        if(preferences.getInt("number_of_enters", 0) >= 4){
            editor.putBoolean("rated",true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;

        // Start the refresh task
        refreshRunnable = new AdRefreshRunnable(this);
        handler.postDelayed(refreshRunnable, refreshDelayMs);

        SharedPreferences preferences = this.getSharedPreferences(
                getPackageName() + ".NUMBER_OF_ENTERS", Context.MODE_PRIVATE);
        int numberOfEnters = preferences.getInt("number_of_enters", 0);

        // Prompts from the seventh counted launch on (a count above 6), unless the rated flag is
        // set or this instance already showed the dialog.
        if (numberOfEnters > 6 && !preferences.getBoolean("rated", false) && !ratingShown) {
            // Show the rating dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setPadding(20, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RatingBar ratingBar = new RatingBar(this);
            ratingBar.setMax(5);
            // Half-star steps out of five, starting at full.
            ratingBar.setStepSize(0.5f);
            ratingBar.setRating(5);
            ratingBar.setLayoutParams(params);
            linearLayout.addView(ratingBar);
            builder.setView(linearLayout);
            builder.setTitle(getString(R.string.rate_app));
            builder.setMessage(getString(R.string.rate_app_subtitle));
            // The chosen rating value is not read here; the button listeners decide what happens.
            builder.setPositiveButton(getString(R.string.rate_now), new RateNowListener(this));
            builder.setNegativeButton(getString(R.string.later), new LaterListener(this));
            AlertDialog alert = builder.create();
            alert.show();
            ratingShown = true;
        }
    }
    public final void createAdRequest() {
        AdRequest.Builder adBuilder=new AdRequest.Builder();

        // Builds a fresh request each time; callers build one before each load that should use it.
        adRequest=adBuilder.build();
    }

    /**
     * The first call loads immediately. Every later call posts a load 5 s later on the main looper
     * through a local Handler. That load is skipped once the screen is paused, which ends the
     * cycle; the refresh task that onResume posts starts it again.
     */
    public final void loadBannerAdWithDelay() {
        // Applies the adaptive size only on the first call, e.g. 1440 px at density 3.5 gives 411
        // dp.
        if (!adSizeSet) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            int adWidth = (int) (adWidthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adSizeSet = true;
        }
        if (firstAdLoad) {
            // Load the ad immediately
            adView.loadAd(adRequest);
            firstAdLoad = false;
        } else {
            // Start the delay
            int delayMillis = 5000;
            // A new main-looper Handler is made per call. Its pending load cannot be cancelled
            // elsewhere and is only skipped by the isResumed check.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Load the ad after the delay
                    if (isResumed) {
                        adView.loadAd(adRequest);
                    }
                }
            }, delayMillis);
        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id) {
            case (R.id.rate_app):
                openStorePage();
                break;
            case (R.id.share_app):
                // Shares the promo text followed by the store listing address for this package.
                String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.promo_text) + " " + storeUrl);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
                break;
            case (R.id.random_activity):
                // The interstitial is shown after ActivityRandom is started; this null check
                // repeats the one inside showInterstitialAd.
                Intent intent = new Intent(this, ActivityRandom.class);
                startActivity(intent);

                if(interstitialAd != null){
                    showInterstitialAd();
                }

        }
        return super.onOptionsItemSelected(item);
    }

    public void openStorePage() {
        // Tries the store app's market URI first. If no app handles it, startActivity throws and
        // the web listing with a referrer opens instead.
        String marketUrl = "market://details?id=" + getPackageName();
        String webStoreUrl = "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3DRate%2520app%2520button%26utm_medium%3Dmain_menu_button";
        Intent rateIntent = new Intent(Intent.ACTION_VIEW);
        try {
            rateIntent.setData(Uri.parse(marketUrl));
            startActivity(rateIntent);
        } catch (Exception e) {
            rateIntent.setData(Uri.parse(webStoreUrl));
            startActivity(rateIntent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop the pending refresh task
        isResumed = false;
        // Cancels the refresh task if it has not run yet. isResumed being false also makes any
        // pending 5 s banner load skip.
        handler.removeCallbacks(refreshRunnable);
    }

    public void showInterstitialAd() {
        if (interstitialAd == null) {
            return;
        }
        // A new callback is set per show. After dismissal the used ad is cleared, so later calls
        // return early until a replacement is set.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Ad dismissed callback
                interstitialAd = null;
                createAdRequest();
                // Requests the next interstitial with a fresh request; the load callback receives
                // this activity.
                InterstitialAd.load(MainActivity.this, getString(R.string.ADMob_INTERSTITIAL_AD_ID), adRequest, new MainInterstitialLoadCallback(MainActivity.this));
                Log.d("TAG", "The ad was shown.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                Log.d("TAG", "The ad was dismissed.");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                Log.d("TAG", "The ad failed to show.");
            }
        });
        interstitialAd.show(MainActivity.this);
    }

}
