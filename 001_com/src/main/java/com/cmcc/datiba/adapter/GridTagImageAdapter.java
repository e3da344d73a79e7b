/*
 * Variant of GridImageAdapter where the marker is dropped as soon as any image is added, and is
 * restored only when an add leaves the list empty. Its addImageList skips the parent's move-to-end
 * step and its eight-entry limit.
 */
package com.cmcc.datiba.adapter;

import android.content.Context;

import java.util.List;

public class GridTagImageAdapter extends GridImageAdapter {

    public GridTagImageAdapter(Context c) {
        super(c);
    }

    @Override
    public void addImageItem(String path) {
        super.addImageItem(path);
        confirmImageListSize();
    }

    @Override
    public void addImageList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String path : list) {
            addImageItem(path);
        }
        notifyDataSetChanged();
    }

    private void confirmImageListSize() {
        if (mImageList.size() == 0) {
            mImageList.add(CAMERA_DEFAULT);
        } else if (mImageList.contains(CAMERA_DEFAULT)) {
            mImageList.remove(CAMERA_DEFAULT);
        }
    }

}
