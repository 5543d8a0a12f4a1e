/*
 * Lists files in a folder on external storage named after the app, turns each file whose name
 * starts with the package name into a link string, and shows the sorted links in a vertical
 * RecyclerView through GalleryAdapter. loadFiles does the scan and hands the array to showList,
 * which rebuilds the adapter and switches between the list and an empty-state text. A reload runs
 * when the view is created, when its width changes, when the fragment becomes visible and on every
 * resume, each time passing the current screenWidth to the adapter.
 */
package app.tabs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.musobou.wvenom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import gallery.GalleryAdapter;

import model.ImageItem;

public class LocalFilesFragment extends Fragment {

    /**
     * Fallback width used when no activity is attached at creation time; otherwise it is
     * overwritten with the display width in pixels.
     */
    public int screenWidth = 1080;
    public View rootView;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Getting the context
        context = getContext();

        //Extracting display width
        final Activity activity = getActivity();
        // A one-element array, so the anonymous layout listener can store a new Display without
        // reassigning a captured local.
        final Display[] display = new Display[1];
        if (activity != null) {
            display[0] = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display[0].getSize(size);
            screenWidth = size.x;
        }
        //Inflating the layout
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_3, container, false);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reloads only when the width differs from the previous layout; on the first
                // layout the old bounds are all zero, so a new width of 1080 against an old width
                // of 0 reloads there too.
                if (v.getWidth() != oldRight - oldLeft) {
                    if (activity != null) {
                        display[0] = activity.getWindowManager().getDefaultDisplay();
                        Point size = new Point();
                        display[0].getSize(size);
                        screenWidth = size.x;
                        loadFiles();
                    }
                }
            }
        });

        loadFiles();

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView, while rootView is still null, so the reload
        // waits until the view exists.
        if(isVisibleToUser && rootView != null) {
            loadFiles();
        }
    }

    @Override
    public void onResume() {
        if (rootView != null) {
            try {
                loadFiles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    public final void loadFiles() {

        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getString(R.string.app_name) + "/");
        try {
            // If the folder is missing or unreadable, listFiles returns null and the for-each loop
            // throws NullPointerException, which the catch below prints, leaving the shown list as
            // it was.
            File[] fileNames = dir.listFiles();
            int arraySize = 0;
            for (File file : fileNames) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith(context.getPackageName())){
                        arraySize++;
                    }
                }
            }
            String[] retArray = new String[arraySize];
            int index = 0;
            fileNames = dir.listFiles();
            for (File file : fileNames) {
                if (file.isFile()) {
                    String name = file.getName();
                    if (name.startsWith(context.getPackageName())) {
                        String pkgName = context.getPackageName();
                        // The package-name prefix is cut from the file name and placed as its own
                        // path segment instead: with package p.q, a file named p.qcat.png becomes
                        // the fixed prefix followed by p.q/cat.png.
                        retArray[index] = "https://media.example/" + pkgName + "/" + name.substring(pkgName.length());
                        index++;
                    }
                }
            }

            //Sort the lists
            ArrayList<String> sortedList = new ArrayList<String>(Arrays.asList(retArray));
            // Natural String order, so the links sort by the case-sensitive character codes of the
            // file-name remainder.
            Collections.sort(sortedList);
            for (int i = 0; i < arraySize; i++) {
                retArray[i] = sortedList.get(i);
            }

            showList(retArray);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public final void showList(String[] list) {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        ArrayList<Object> items = new ArrayList<Object>();
        for (String s : list) {
            items.add(new ImageItem(s));
        }
        // A fresh adapter is built on every call, with true as its third argument and the current
        // screenWidth.
        recyclerView.setAdapter(new GalleryAdapter(context, items, true, screenWidth));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        if (list.length > 0) {
            rootView.findViewById(R.id.empty_text).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
