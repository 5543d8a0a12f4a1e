/*
 * Downloads a JSON list of picture links from a URL held in string resources, shows it shuffled in
 * a vertical RecyclerView through GalleryAdapter, and caches the response in the internal file
 * datam.txt. loadData shows a non-cancelable progress dialog, makes sure the external app folder
 * exists and starts an asynchronous Ion GET. Its callback takes one of three paths: it passes the
 * downloaded links to populateList and saves the cache, falls back to the cached copy, or shows an
 * error view whose retry button calls loadData again. At startup loadData is reached only through
 * the layout listener; onResume and visibility changes only ask the existing adapter to redraw.
 */
package app.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.musobou.wvenom.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import gallery.GalleryAdapter;

import model.ImageItem;

public class TabOneFragment extends Fragment {

    public static final int NO_FLAG = 0;
    private static final String TAG = "TAB_1";

    public int screenWidth = 1080;
    public View rootView;
    public Context context;
    /**
     * Replaced with a new list on each populateList call rather than cleared.
     */
    public List<Object> items = new ArrayList<Object>();
    /**
     * At most one dialog is kept, because loadData dismisses the previous one before creating the
     * next.
     */
    public ProgressDialog progressDialog;
    /**
     * Null until the first populateList, so onResume and setUserVisibleHint skip the redraw before
     * any data has arrived.
     */
    public GalleryAdapter adapter;

    @Override
    public void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving the fragment.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Extracting display width
        final Activity activity = getActivity();
        final Display[] display = new Display[1];
        if (activity != null) {
            display[0] = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display[0].getSize(size);
            screenWidth = size.x;
        }
        //Inflating the layout
        rootView = inflater.inflate(R.layout.fragment_1, container, false);
        // The listener is registered before context is assigned below, but layout only runs after
        // the view is returned, so loadData sees a non-null context.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The first layout has all-zero old bounds, so any non-zero width, such as 1080
                // against 0, starts the first download here; later downloads start only when the
                // width changes.
                if (v.getWidth() != oldRight - oldLeft) {
                    if (activity != null) {
                        Log.e(TAG, "Layout changed!");
                        display[0] = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display[0].getSize(size);
                        screenWidth = size.x;
                        loadData();
                    }
                }
            }
        });

        //Getting the context
        context = getContext();

        return rootView;
    }

    @Override
    public void onResume() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("FRAGMENT_EVENTS", "Fragment 1 is " + (isVisibleToUser ? "visible." : "hidden"));
        if (isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void loadData() {
        Log.e(TAG, "Load new data called!");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog needs a context, so loadData must not run before onCreateView has set it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(getString(R.string.getting_data_from_the_server));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // This is the same folder the local-files tab lists; it is created here if absent.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/");
        if (!file.exists()) {
            file.mkdirs();
        }

        //GET of the pictures list
        Ion.with(context)
                .load("GET", getString(R.string.pictures_link))
                .progressDialog(progressDialog)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A non-null exception means the request failed, so the cached response is
                        // tried before the error view is shown.
                        if (e != null) {
                            String jsonOffline = offlineJson();
                            // offlineJson returns "EMPTY" when the cache file cannot be opened or
                            // read, for example before any download has succeeded.
                            if (!jsonOffline.equals("EMPTY")) {
                                JsonArray data = ((JsonObject) new JsonParser().parse(jsonOffline)).get("datam").getAsJsonArray();
                                String[] list = new String[data.size()];

                                for (int i = 0; i < data.size(); i++) {
                                    list[i] = data.get(i).getAsString();
                                }
                                populateList(TabOneFragment.this, list);
                            } else {
                                final RelativeLayout errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_view);
                                errorLayout.setVisibility(View.VISIBLE);

                                //Retry click listener
                                Button retryButton = (Button) rootView.findViewById(R.id.retry_button);
                                // Each failure installs a new listener, which replaces any earlier
                                // one and holds this fragment and the error layout.
                                retryButton.setOnClickListener(new RetryClickListener(TabOneFragment.this, errorLayout));

                                // populateList dismisses the dialog on the other paths, so this
                                // branch has to do it itself.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            JsonArray data = result.get("datam").getAsJsonArray();
                            String[] list = new String[data.size()];

                            for (int i = 0; i < data.size(); i++) {
                                list[i] = data.get(i).getAsString();
                            }
                            populateList(TabOneFragment.this, list);
                            // Saved after the list is shown, so the cache holds the most recent
                            // successful response and overwrites the earlier one.
                            saveOfflineJson(result.toString());
                        }
                    }
                });
    }

    /**
     * Static and takes the fragment explicitly; it shuffles the given array in place, so the
     * caller's array is reordered too.
     */
    public static void populateList(TabOneFragment fragment, String[] list) {
        //Shuffle the links
        Random random = new Random();
        // Swaps each position with a random index up to and including itself (Fisher-Yates), so
        // every order is equally likely; arrays of length 0 or 1 come out unchanged.
        for (int i = 0; i < list.length; i++) {
            int newPos = random.nextInt(i + 1);
            String temp = list[newPos];
            list[newPos] = list[i];
            list[i] = temp;
        }


        // Items are replaced before the lifecycle check, so they change even when the method
        // returns early below.
        fragment.items = new ArrayList<Object>();
        for (String s : list) {
            fragment.items.add(new ImageItem(s));
        }

        try {
            // Activity.isDestroyed needs API 17 (JELLY_BEAN_MR1), so older versions fall back to
            // isFinishing; either way the method stops before touching views and leaves the
            // progress dialog as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (fragment.getActivity() != null && fragment.getActivity().isDestroyed()) {
                    return;
                }
            } else if (fragment.getActivity() != null && fragment.getActivity().isFinishing()) {
                return;
            }
        } catch (Exception e) {
            // A failure in the check is only printed, and the list is still shown.
            e.printStackTrace();
        }

        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        RecyclerView recyclerView = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter wraps the fragment's items and current screenWidth each time, with false
        // as the third argument.
        fragment.adapter = new GalleryAdapter(fragment.context, fragment.items, false, fragment.screenWidth);
        recyclerView.setAdapter(fragment.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.context));
    }

    private String offlineJson() {
        String ret = "EMPTY";

        try {
            InputStream inputStream = context.openFileInput("datam.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                    stringBuilder.append("\n");
                }

                inputStream.close();
                ret = stringBuilder.toString();
            } else {
                ret = "";
            }
        }
        catch (IOException e) {}

        // Returns "EMPTY" when the file is missing or reading fails, otherwise the full text with
        // a newline after every line.
        return ret;

    }

    private void saveOfflineJson(String json) {
        // MODE_PRIVATE replaces the previous file contents, and try-with-resources closes the
        // stream even when writing fails; failures are only printed.
        try (FileOutputStream outputStream = context.openFileOutput("datam.txt", Context.MODE_PRIVATE)) {
            outputStream.write(json.getBytes());
            Log.i("TAB_1_L", "Offline data saved successfully!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
