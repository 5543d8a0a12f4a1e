/*
 * Shows a shuffled, swipeable set of images with like, save and share buttons, plus banner and
 * interstitial ads. The image paths come from a JSON file in app-private storage. onCreate wires
 * the buttons and the page listener, starts the ads, and calls loadImages last; loadImages builds
 * an ImagePagerAdapter over the shuffled paths. Each button handler works only once that adapter
 * exists and has pages, and it reads the adapter's paths, preferences, loaded flags and views at
 * the ViewPager's current item. Selecting a page updates the like icon from preferences and counts
 * selections to decide when the interstitial appears.
 */
package com.pelrolor.motivatsioniecitaty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.musobou.wvenom.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;

import callbacks.RandomAdCallback;
import callbacks.RandomInterstitialLoadCallback;
import gallery.ImagePagerAdapter;

public class ActivityRandom extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;
    public ImagePagerAdapter pagerAdapter;
    /**
     * Fallback width in pixels. onCreate replaces it with the display width before loadImages
     * hands it to the adapter.
     */
    public int screenWidth = 1080;
    public ImageButton likeButton;
    public ViewPager viewPager;
    public AdView adView;
    /**
     * Stays null until something assigns it. Each show path checks for null first, so no
     * interstitial appears before one is set.
     */
    public InterstitialAd interstitialAd;
    public AdRequest adRequest;
    /**
     * Counts page selections since start or since the last wrap past 400. onPageSelected uses it
     * to space out interstitials.
     */
    public int adShowCount = 0;
    /**
     * Set after the first loadBannerAd, so the adaptive size is applied to the AdView only once
     * while later reloads just request a new ad.
     */
    public boolean adSizeSet = false;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_random);
        Toolbar toolbar = findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);

        if(getSupportActionBar()!=null) {getSupportActionBar().setDisplayHomeAsUpEnabled(true); }


        SharedPreferences prefs=getSharedPreferences(getPackageName() + ".prefs",Context.MODE_PRIVATE);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width of the default display in raw pixels, e.g. 1080 on a 1080×2340 screen. It must be
        // read before loadImages runs at the end of onCreate.
        screenWidth = size.x;

        viewPager = findViewById(R.id.viewPager);
        likeButton = findViewById(R.id.like);
        ImageButton saveButton = findViewById(R.id.save);
        ImageButton shareButton = findViewById(R.id.share);


        //LIKE
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both guards matter: the adapter is null until the JSON loads, and an empty path
                // list has no current item to index.
                if ((pagerAdapter != null) && (pagerAdapter.paths.length > 0)) {
                    int currentPosition = viewPager.getCurrentItem();
                    // The like state is a boolean keyed by the image path, so toggling flips the
                    // stored value (false when absent) for the page on screen.
                    boolean currentLike = !(pagerAdapter.prefs.getBoolean(pagerAdapter.paths[currentPosition], false));
                    pagerAdapter.prefs.edit().putBoolean(pagerAdapter.paths[currentPosition], currentLike).apply();
                    // liked / not liked icon
                    likeButton.setImageResource(prefs.getBoolean(pagerAdapter.paths[viewPager.getCurrentItem()], false) ? R.drawable.liked : R.drawable.not_liked);
                }
            }
        });
        //SHARE
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((pagerAdapter != null) && (pagerAdapter.paths.length > 0)) {
                    int currentPosition = viewPager.getCurrentItem();
                    // Creates an app-named folder at the root of external storage if it is
                    // missing. The shared image itself is written to the external cache directory
                    // below.
                    File appDir = new File(Environment.getExternalStorageDirectory().getPath() + "/"
                            + pagerAdapter.context.getString(R.string.app_name) + "/");
                    if (!appDir.exists()) {
                        appDir.mkdirs();
                    }
                    // Only pages whose image has finished loading can be captured. Otherwise the
                    // user gets a toast asking to retry after the download.
                    if (pagerAdapter.loadedFlags[currentPosition]) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                pagerAdapter.context.getString(R.string.promo_text)
                                + "\nhttps://share.example/app?utm_source=In+app+share&utm_medium=Image+Share+Button");
                        // Renders the page's image view into a bitmap, so what is shared is what
                        // is displayed rather than a source file.
                        Bitmap bitmap = ImagePagerAdapter.captureView(pagerAdapter.imageViews[currentPosition]);
                        File sharedFile = new File(pagerAdapter.context.getExternalCacheDir(), "shared_file.jpg");
                        // One fixed file name is reused, so each share replaces the previous
                        // image.
                        if (sharedFile.exists()) {
                            sharedFile.delete();
                        }
                        Uri uri;
                        try (FileOutputStream outputStream = new FileOutputStream(sharedFile)) {
                            // Writes JPEG at quality 100. The file is then made world-readable and
                            // addressed by a file URI so the receiving app can open it.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                            sharedFile.setReadable(true, false);
                            uri = Uri.fromFile(sharedFile);
                        } catch (Exception e) {
                            Log.i("SHARE_EVENTS", "Failed to save");
                            // On a write failure the chooser still opens, carrying only the promo
                            // text.
                            uri = null;
                        }
                        if (uri != null) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        }
                        try {
                            // allow sharing a file:// uri
                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                            Context context = pagerAdapter.context;
                            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_via)));
                        } catch (Exception e) {
                            Log.e("SHARE_EXCEPTION", e.toString());
                        }
                    } else {
                        Context context = pagerAdapter.context;
                        Toast.makeText(context, context.getString(R.string.repeat_after_download), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        //SAVE
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((pagerAdapter != null) && (pagerAdapter.paths.length > 0)) {
                    try {
                        // savePage does the work. An IOException from it shows the failure toast
                        // instead of crashing.
                        pagerAdapter.savePage(viewPager.getCurrentItem());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityRandom.this, getString(R.string.failed_to_save), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        //PAGE CHANGE LISTENER
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Updates the like icon to the stored state of the newly selected page.
                likeButton.setImageResource(prefs.getBoolean(pagerAdapter.paths[i], false) ? R.drawable.liked : R.drawable.not_liked);
                adShowCount = adShowCount + 1;
                // True for counts 2, 6, 10 and so on: |2-2|=0 and |6-2|=4, while count 1 gives 1.
                // So the ad appears on the second selection and on every fourth after it.
                if ((Math.abs(adShowCount - 2) % 4) == 0) {
                    if (interstitialAd != null) {
                        interstitialAd.setFullScreenContentCallback(new RandomAdCallback(ActivityRandom.this));
                        interstitialAd.show(ActivityRandom.this);
                    }
                }
                // Wraps the counter. The last count that shows an ad before wrapping is 398; at
                // 401 the counter resets to 0, so the next ad again waits two selections.
                if (adShowCount > 400)
                    adShowCount = 0;

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        //BANNER
        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.ADMob_BANNER_AD_ID));
        // Each successful banner load starts the next one at once with a fresh request. Failures
        // are not retried here.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                createAdRequest();
                loadBannerAd();
            }
        });
        ((LinearLayout) findViewById(R.id.adPlace)).addView(adView);
        // The banner and the interstitial each get their own request; the second createAdRequest
        // replaces the field before InterstitialAd.load reads it.
        createAdRequest();
        loadBannerAd();
        //INTERSTITIAL
        createAdRequest();

        InterstitialAd.load(this, getString(R.string.ADMob_INTERSTITIAL_AD_ID), adRequest,
                new RandomInterstitialLoadCallback(this));


        // Runs last so the ViewPager and screenWidth are ready when the adapter is built.
        loadImages();

    }


    public final void createAdRequest() {

        AdRequest.Builder adBuilder=new AdRequest.Builder();
        adRequest=adBuilder.build();

    }

    public final void loadBannerAd() {
        if (!adSizeSet) {
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = outMetrics.widthPixels;

            // Converts the width to dp for the adaptive size, e.g. 1080 px at density 2.75 gives
            // 392 dp (the cast truncates).
            int adWidth = (int) (adWidthPixels / density);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            adView.setAdSize(adSize);
            adSizeSet = true;
        }
        // Uses whatever request adRequest holds at this moment, so callers refresh it first.
        adView.loadAd(adRequest);


    }

    public final void loadImages() {
        Log.i("FRAGMENT_EVENTS", "Fragment 2 UPDATE DATA");
        // "EMPTY" marks a failed read. If openFileInput throws, parsing is skipped and any adapter
        // already set stays on screen.
        String openedData = "EMPTY";
        try {
            InputStream inputStream = openFileInput("datam.txt");
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    // Lines are rejoined with newlines before parsing.
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }
                inputStream.close();
                openedData = stringBuilder.toString();
            } else {
                openedData = "";
            }
        } catch (IOException e) {
            Log.i("FILE_EVENTS", e.toString());
        }
        if (!"EMPTY".equals(openedData)) {
            JsonParser parser = new JsonParser();
            try {
                JsonElement el = parser.parse(openedData);
                JsonObject jsonDataObject = el.getAsJsonObject();
                // Expects an object with a "datam" array of strings. A missing key, a wrong type
                // or malformed text throws and is caught below, leaving the pager as it was.
                JsonArray arrayTempPaths = jsonDataObject.get("datam").getAsJsonArray();
                String[] paths = new String[arrayTempPaths.size()];
                for (int i = 0; i < arrayTempPaths.size(); i++) {
                    paths[i] = arrayTempPaths.get(i).getAsString();
                }

                // Each index is swapped with a random index up to and including itself
                // (Fisher-Yates), so every order is equally likely. An empty array skips the loop.
                Random rnd = new Random();
                for (int i = 0; i < arrayTempPaths.size(); i++) {
                    int swapIndex = rnd.nextInt(i + 1);
                    String temp = paths[i];
                    paths[i] = paths[swapIndex];
                    paths[swapIndex] = temp;
                }
                // Page gap of 30 units scaled by horizontal dpi over the 160 baseline, e.g. xdpi
                // 320 gives 2 × 30 = 60 px.
                viewPager.setPageMargin(Math.round((((float) getResources().getDisplayMetrics().xdpi / ((float) DisplayMetrics.DENSITY_DEFAULT)) * 30)));
                // A new adapter replaces any previous one, so a refresh shows a freshly shuffled
                // order.
                pagerAdapter = new ImagePagerAdapter(this, paths, screenWidth);
                viewPager.setAdapter(pagerAdapter);

            } catch (Exception e) {
                Log.i("JSON_EVENTS", e.toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_random_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Refresh rereads the file and reshuffles. There is no break, but this is the only
            // case.
            case (R.id.refresh):
                loadImages();
        }
        // Every item handled here, refresh included, also shows an interstitial when one is
        // loaded.
        if(interstitialAd != null){
            interstitialAd.setFullScreenContentCallback(new RandomAdCallback(this));
            interstitialAd.show(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this screen and returns to whatever started it.
        finish();
        return super.onSupportNavigateUp();
    }
}
