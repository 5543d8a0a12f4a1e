package app.tabs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.o_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c7.h_2;

import com.musobou.wvenom.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import gallery.GalleryAdapter;

import m7.q_2;

import u6.g_2;

import model.ImageItem;

/**
 * Shows the server's picture list in random order. The last good response is cached in private
 * storage as datam.txt and used again when the request fails.
 */
public class TabOneFragment extends o_2 {

    public static final int NO_FLAG = 0;
    private static final String TAG = "TAB_1";

    /**
     * Fallback width until a display measurement succeeds; it is passed to the gallery adapter.
     */
    public int screenWidth = 1080;
    public View rootView;
    public Context context;
    public List<Object> items = new ArrayList<Object>();
    public ProgressDialog progressDialog;
    public GalleryAdapter adapter;

    @Override
    public void J() {
        // Only a dialog that is still showing is dismissed; a null dialog is skipped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        P = true;
    }

    @Override
    public View I(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Extracting display width
        final Activity activity = g();
        // One-element array so the layout listener below can replace the display reference.
        final Display[] display = new Display[1];
        if (activity != null) {
            display[0] = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display[0].getSize(size);
            screenWidth = size.x;
        }
        //Inflating the layout
        rootView = inflater.inflate(R.layout.fragment_1, container, false);
        // Nothing is loaded directly here. On the first layout the old width is 0, so a new width
        // such as 1080 differs and triggers loadData. After that, a reload happens only when the
        // width changes, as on rotation. context is assigned below, before any layout pass, so
        // loadData sees it set.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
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
        context = k();

        return rootView;
    }

    @Override
    public void O() {
        if (adapter != null) {
            adapter.a.b();
        }

        P = true;
    }

    @Override
    public void i0(boolean isVisibleToUser) {
        super.i0(isVisibleToUser);
        Log.i("FRAGMENT_EVENTS", "Fragment 1 is " + (isVisibleToUser ? "visible." : "hidden"));
        if (isVisibleToUser && adapter != null) {
            adapter.a.b();
        }
    }

    public final void loadData() {
        Log.e(TAG, "Load new data called!");
        // The previous dialog is dropped so that repeated loads never stack dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(B(R.string.getting_data_from_the_server));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so only the dismiss calls in this class close it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Creates the app-named folder on external storage that LocalFilesFragment lists; a failed
        // mkdirs is ignored.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/" + B(R.string.app_name) + "/");
        if (!file.exists()) {
            file.mkdirs();
        }

        //Getting the shared request instance for this context
        Context requestContext = context;
        Handler handler = m7.e_2.h;
        if (requestContext == null) {
            throw new NullPointerException("Can not pass null context in to retrieve ion instance");
        }
        // One shared instance is kept under the key "ion" and is created only on first use.
        m7.e_2 instance = m7.e_2.l.get("ion");
        if (instance == null) {
            HashMap<String, m7.e_2> instances = m7.e_2.l;
            instance = new m7.e_2(requestContext, "ion");
            instances.put("ion", instance);
        }
        int flag = m7.c_2.a;
        m7.c_2.b_2 contextReference;
        // The wrapper type follows the kind of context: Service, Activity, or any other context.
        if (requestContext instanceof Service) {
            Service service = (Service) requestContext;
            contextReference = new m7.c_2.c_3(service);
        } else if (requestContext instanceof Activity) {
            Activity activity = (Activity) requestContext;
            contextReference = new m7.c_2.a_2(activity);
        } else {
            contextReference = new m7.b_2(requestContext);
        }

        //Building the GET request for the pictures list
        q_2 builder = new q_2(contextReference, instance);
        String link = B(R.string.pictures_link);
        builder.d = "GET";
        // A link starting with "/" is treated as a local path and turned into a file URI; empty
        // and other links pass through unchanged.
        builder.e = !TextUtils.isEmpty(link) && link.startsWith("/") ? new File(link).toURI().toString() : link;
        builder.c(progressDialog);
        s7.a_2<u6.e_2> future = ((p7.a_2) ((p7.a_2) builder).b()).a();
        ((h_2) future).l(new c7.d_2() {
                    @Override
                    public void b(Exception e, Object o) {
                        u6.e_2 result = (u6.e_2) o;
                        if (e != null) {
                            // On failure, fall back to the cached copy. "EMPTY" means there is no
                            // readable cache, and then the error view with its retry button is
                            // shown instead.
                            String jsonOffline = offlineJson();
                            if (!jsonOffline.equals("EMPTY")) {
                                u6.a_2 data = ((u6.e_2) new g_2().a(jsonOffline)).i("datam").d();
                                String[] list = new String[data.size()];

                                for (int i = 0; i < data.size(); i++) {
                                    list[i] = data.i(i).g();
                                }
                                populateList(TabOneFragment.this, list);
                            } else {
                                final RelativeLayout errorLayout = (RelativeLayout) rootView.findViewById(R.id.error_view);
                                errorLayout.setVisibility(View.VISIBLE);

                                //Retry click listener
                                Button retryButton = (Button) rootView.findViewById(R.id.retry_button);
                                retryButton.setOnClickListener(new RetryClickListener(TabOneFragment.this, errorLayout));

                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        } else {
                            u6.a_2 data = result.i("datam").d();
                            String[] list = new String[data.size()];

                            for (int i = 0; i < data.size(); i++) {
                                list[i] = data.i(i).g();
                            }
                            populateList(TabOneFragment.this, list);
                            // The cache is written only after a successful request and overwrites
                            // the previous copy; the offline path never rewrites it.
                            saveOfflineJson(result.toString());
                        }
                    }
                });
    }

    /**
     * Shuffles the given array in place and replaces items. It then stops early if the activity is
     * destroyed or finishing, leaving the dialog and list as they are.
     */
    public static void populateList(TabOneFragment fragment, String[] list) {
        //Shuffle the links
        Random random = new Random();
        // Swaps each position with a random index; arrays of length 0 or 1 come out unchanged.
        for (int i = 0; i < list.length; i++) {
            int newPos = random.nextInt(list.length);
            String temp = list[newPos];
            list[newPos] = list[i];
            list[i] = temp;
        }


        fragment.items = new ArrayList<Object>();
        for (String s : list) {
            fragment.items.add(new ImageItem(s));
        }

        try {
            // isDestroyed exists only from API 17, so older versions check isFinishing instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (fragment.g() != null && fragment.g().isDestroyed()) {
                    return;
                }
            } else if (fragment.g() != null && fragment.g().isFinishing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        RecyclerView recyclerView = (RecyclerView) fragment.rootView.findViewById(R.id.recyclerView);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter is built on every load, using the most recently measured width.
        fragment.adapter = new GalleryAdapter(fragment.context, fragment.items, false, fragment.screenWidth);
        recyclerView.setAdapter(fragment.adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.context));
    }

    private String offlineJson() {
        // "EMPTY" is returned when the file is missing or reading fails partway, because ret is
        // set only after the whole file has been read.
        String ret = "EMPTY";

        try {
            InputStream inputStream = context.openFileInput("datam.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    // Every line gets a trailing newline, so the result ends in "\n" even for a
                    // one-line file.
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

        return ret;

    }

    private void saveOfflineJson(String json) {
        try {
            // MODE_PRIVATE replaces the file on each save; write errors are only logged.
            FileOutputStream outputStream = context.openFileOutput("datam.txt", Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which the InputStreamReader also uses
            // when the file is read back.
            outputStream.write(json.getBytes());
            outputStream.close();
            Log.i("TAB_1_L", "Offline data saved successfully!");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
