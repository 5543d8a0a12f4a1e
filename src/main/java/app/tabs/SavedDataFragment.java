/*
 * Shows the cached picture links whose preference flag is true, in a vertical RecyclerView through
 * GalleryAdapter. loadData reads the JSON cache file datam.txt from internal storage and takes its
 * "datam" string array. It keeps each entry for which getBoolean with that same string as the key
 * returns true, and passes the result to showList. The cache is the one TabOneFragment writes
 * after a successful download. Reloads happen on creation, on width changes, whenever the fragment
 * becomes visible and on each resume.
 */
package app.tabs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.musobou.wvenom.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import gallery.GalleryAdapter;

import model.ImageItem;

public class SavedDataFragment extends Fragment {

    public int screenWidth = 1080;
    public View rootView;
    public Context context;
    public SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Getting the context
        context = getContext();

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
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_2, container, false);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getWidth() != oldRight - oldLeft) {
                    if (activity != null) {
                        display[0] = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display[0].getSize(size);
                        screenWidth = size.x;
                        loadData();
                    }
                }
            }
        });

        // Must be set before the first loadData below, which reads its flags from it; the
        // preference file name is the package name plus ".prefs".
        prefs = context.getSharedPreferences(context.getPackageName() + ".prefs", Context.MODE_PRIVATE);

        /////////////Open json and get the right list and call items//////
        loadData();


        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("FRAGMENT_EVENTS", "Fragment 2 is " + (isVisibleToUser ? "visible." : "hidden"));
        // When this runs before onCreateView, context is null and loadData throws
        // NullPointerException, which is not an IOException, so this catch is what handles it.
        if (isVisibleToUser) {
            try {
                loadData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        try {
            loadData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    public final void loadData() {
        Log.i("FRAGMENT_EVENTS", "Fragment 2 UPDATE DATA");
        // Marks that nothing was read; it stays in place when the file is missing or any read
        // fails, and then nothing on screen changes.
        String ret = "EMPTY";

        try {
            InputStream inputStream = context.openFileInput("datam.txt");

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Every line gets a trailing newline, so the text ends with one, which the parser
                // skips as whitespace.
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


        if (!"EMPTY".equals(ret)) {
            JsonParser parser = new JsonParser();
            try {
                // Expects a top-level object with a "datam" array of strings; any other shape
                // throws and is logged below without updating the list.
                JsonArray data = parser.parse(ret).getAsJsonObject().get("datam").getAsJsonArray();

                // Two passes over the same array: the first sizes the result and the second fills
                // it in file order, so entries a, b, c with a and c flagged true give size 2 and
                // the array a, c.
                int arraySize = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (prefs.getBoolean(data.get(i).getAsString(), false)) {
                        arraySize++;
                    }
                }

                Log.i("FRAGMENT_EVENTS", "Fragment 2 data size: " + arraySize);

                String[] retArray = new String[arraySize];
                int index = 0;
                for (int i = 0; i < data.size(); i++) {
                    if (prefs.getBoolean(data.get(i).getAsString(), false)) {
                        retArray[index] = data.get(i).getAsString();
                        index++;
                    }
                }

                showList(retArray);
            } catch (Exception e) {
                Log.i("JSON_EVENTS", e.toString());
            }
        }
    }

    public final void showList(String[] list) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ArrayList<Object> items = new ArrayList<Object>();
        for (String s : list) {
            items.add(new ImageItem(s));
        }
        // The third argument is false here, unlike the local-files tab, and the adapter is
        // replaced on every load.
        recyclerView.setAdapter(new GalleryAdapter(context, items, false, screenWidth));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // With no flagged entries, the empty-state text takes the list's place.
        if (list.length > 0) {
            rootView.findViewById(R.id.empty_text).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
