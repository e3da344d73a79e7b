/*
 * Keeps an ordered list of image paths for a grid, with a CAMERA_DEFAULT marker string standing
 * for the add-picture button. addImageList appends new paths, then moves the marker to the end
 * while fewer than eight entries exist. getImageList returns the paths without the marker. getView
 * draws the marker with the button drawable and loads other paths from http URLs or from absolute
 * file paths.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cmcc.datiba.utils.ImageLoader;
import com.cmcc.datiba.utils.ImageUtils;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridImageAdapter extends BaseAdapter {

    private static final String TAG = GridImageAdapter.class.getSimpleName();
    private Context mContext;
    public static final String CAMERA_DEFAULT = "camera_default";
    protected List<String> mImageList;

    public List<String> getImageList() {
        List<String> imageList = new ArrayList<String>();
        for (String path : mImageList) {
            if (!CAMERA_DEFAULT.equals(path)) {
                imageList.add(path);
            }
        }
        return imageList;
    }

    public GridImageAdapter(Context c) {
        mContext = c;
        mImageList = new ArrayList<String>();
        mImageList.add(CAMERA_DEFAULT);
    }

    /**
     * This method must not be called outside adapter.
     * Developer should invoke method addImageList instead.
     */
    protected void addImageItem(String path) {
        // Skips empty paths and duplicates, so no path, and not the marker either, is added twice.
        if (TextUtils.isEmpty(path) || mImageList.contains(path)) {
            return;
        }
        mImageList.add(path);
    }

    public void addImageList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String path : list) {
            addImageItem(path);
        }
        // Removing and re-adding the marker keeps it last. Example: [marker] plus [a, b] becomes
        // [marker, a, b], then [a, b], then [a, b, marker]. With eight real paths the size check
        // fails and no marker is added back.
        if (mImageList.contains(CAMERA_DEFAULT)) {
            mImageList.remove(CAMERA_DEFAULT);
        }
        if (mImageList.size() < 8) {
            mImageList.add(CAMERA_DEFAULT);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the marker too, so the grid shows no add button until addImageList is called with a
     * non-empty list.
     */
    public void clearImageList() {
        mImageList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public String getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new ImageView is built on every call and convertView is ignored, so nothing from an
        // earlier row is reused.
        ImageView imageView = new ImageView(mContext);
        int width = ImageUtils.dp2px(mContext, 80.0F);
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(R.drawable.btn_choose_picture_background_selector);

        String path = mImageList.get(position);
        if (path.equals(CAMERA_DEFAULT)) {
            imageView.setImageResource(R.drawable.btn_choose_picture_background_selector);
        } else {
            addPicture2ImageView(path, imageView);
        }
        return imageView;
    }

    private void addPicture2ImageView(String url, ImageView imageView) {
        if (url.startsWith("http://")) {
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(url, imageView);
        } else if (url.startsWith("/")) {
            Glide.with(mContext).load(new File(url)).centerCrop().into(imageView);
        } else {
            LogTracer.printLogLevelDebug(TAG, "addPicture2ImageView, url is incorrect!");
        }
    }

}
