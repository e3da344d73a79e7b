/*
 * Stand-in for the yongchun image selector library (no registry serves it): a plain screen that
 * lists the device's pictures (the media store's images, and image files in the public Pictures and
 * DCIM folders) by file name as a checkable list. Single mode returns the tapped picture; multiple mode returns
 * the checked ones (at most 8, the ones given as already selected checked at start) with the
 * "确定" button. The result is the extra "outputList" (ArrayList<String> of file paths).
 */
package com.yongchun.library.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures as a plain list of file names, with no camera, preview or crop, where the
 * library shows a grid of thumbnails. In multiple mode the limit is fixed at 8 here, while the
 * library takes the maximum count from its caller.
 */
public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_RESULT = "outputList";
    private static final String EXTRA_MODE = "SelectMode";
    private static final String EXTRA_SELECTED = "SelectedList";
    private static final int MODE_MULTIPLE = 1;
    private static final int MODE_SINGLE = 2;
    private static final int MAX_SELECT = 8;

    private final ArrayList<String> images = new ArrayList<String>();
    private ListView listView;
    private int mode;

    public static Intent generateSingleSelectIntent(Activity activity, ArrayList<String> selected) {
        return new Intent(activity, ImageSelectorActivity.class).putExtra(EXTRA_MODE, MODE_SINGLE)
                .putExtra(EXTRA_SELECTED, selected);
    }

    public static Intent generateMultiSelectIntent(Activity activity, ArrayList<String> selected) {
        return new Intent(activity, ImageSelectorActivity.class).putExtra(EXTRA_MODE, MODE_MULTIPLE)
                .putExtra(EXTRA_SELECTED, selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_MULTIPLE);
        findImages();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(mode == MODE_SINGLE ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        ArrayList<String> names = new ArrayList<String>();
        for (String path : images) {
            names.add(new File(path).getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(this,
                mode == MODE_SINGLE ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice,
                names));
        @SuppressWarnings("unchecked")
        ArrayList<String> selected = (ArrayList<String>) getIntent().getSerializableExtra(EXTRA_SELECTED);
        if (selected != null && mode == MODE_MULTIPLE) {
            for (String path : selected) {
                int i = images.indexOf(path);
                if (i >= 0) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mode == MODE_SINGLE) {
                    ArrayList<String> result = new ArrayList<String>();
                    result.add(images.get(position));
                    finishWith(result);
                } else if (listView.getCheckedItemCount() > MAX_SELECT) {
                    listView.setItemChecked(position, false);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (mode == MODE_MULTIPLE) {
            Button done = new Button(this);
            done.setText("确定");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> result = new ArrayList<String>();
                    for (int i = 0; i < images.size(); i++) {
                        if (listView.isItemChecked(i)) {
                            result.add(images.get(i));
                        }
                    }
                    finishWith(result);
                }
            });
            root.addView(done);
        }
        setContentView(root);
    }

    private void finishWith(ArrayList<String> result) {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }

    private void findImages() {
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    addImage(new File(cursor.getString(0)));
                }
                cursor.close();
            }
        } catch (RuntimeException e) {
            // no media store on this device: the folders below are read instead
        }
        addFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        addFolder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
    }

    private void addFolder(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                addFolder(f);
            } else {
                addImage(f);
            }
        }
    }

    private void addImage(File f) {
        String name = f.getName().toLowerCase();
        if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                && !images.contains(f.getAbsolutePath())) {
            images.add(f.getAbsolutePath());
        }
    }
}
