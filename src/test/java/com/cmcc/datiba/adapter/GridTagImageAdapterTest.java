/*
 * Checks that GridTagImageAdapter.addImageList takes a batch of picture paths, notifies observers
 * once for the whole batch, and then counts one item per path.
 */
package com.cmcc.datiba.adapter;

import android.database.DataSetObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The tag question's picture grid. */
@RunWith(RobolectricTestRunner.class)
public class GridTagImageAdapterTest {

    @Test
    public void addedPicturesReachTheGrid() {
        GridTagImageAdapter adapter = new GridTagImageAdapter(RuntimeEnvironment.getApplication());
        // An array so the anonymous observer can increment the count.
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.addImageList(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"));
        // Two paths added in one call must produce exactly one change notification.
        assertEquals(1, changes[0]);
        assertEquals(2, adapter.getCount());
    }
}
