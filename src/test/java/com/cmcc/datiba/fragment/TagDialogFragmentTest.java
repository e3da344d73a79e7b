/*
 * Drives the tag dialog end to end under Robolectric. It opens the dialog seeded with a bug-type
 * tag and switches type and priority through their pop-up panels. It then checks that an OK click
 * reaches the registered listener only once the description holds non-blank text. The listener
 * writes into a one-slot array, so a slot still null after the first OK shows that nothing was
 * delivered.
 */
package com.cmcc.datiba.fragment;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.bean.TagImageInfo;
import com.example.datiba.servey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The tag dialog of image tagging: type and priority panels, and OK only with a description. */
@RunWith(RobolectricTestRunner.class)
public class TagDialogFragmentTest {

    @Test
    public void pickedTypeAndPriorityReachTheListenerOnlyWithADescription() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TagDialogFragment dialog = TagDialogFragment.newInstance(
                new TagImageInfo(TagImageInfo.TYPE_SELECTED_BUG, TagImageInfo.PRIORITY_MIDDLE, ""));
        // A one-element array lets the lambda store the delivered info, since a lambda can capture
        // only effectively final locals.
        final TagImageInfo[] got = new TagImageInfo[1];
        dialog.setOnGetTagImageInfoListener(info -> got[0] = info);
        // showNow commits the fragment synchronously, so getView on the next line already returns
        // the inflated layout.
        dialog.showNow(host.getSupportFragmentManager(), "tag");
        View v = dialog.getView();
        assertEquals("问题", ((TextView) v.findViewById(R.id.textView_selected_type)).getText().toString());

        // Opening the type panel and picking an entry must hide the panel again; the check expects
        // INVISIBLE, not GONE.
        v.findViewById(R.id.layout_select_type).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_bug_type_select).getVisibility());
        v.findViewById(R.id.textView_select_type_recommended).performClick();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.layout_bug_type_select).getVisibility());
        v.findViewById(R.id.layout_select_priority).performClick();
        v.findViewById(R.id.textView_select_priority_high).performClick();
        assertEquals("建议", ((TextView) v.findViewById(R.id.textView_selected_type)).getText().toString());
        assertEquals("高", ((TextView) v.findViewById(R.id.textView_selected_priority)).getText().toString());

        ((EditText) v.findViewById(R.id.editText_bug_description)).setText("  ");
        v.findViewById(R.id.textView_ok).performClick();
        assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
        assertNull(got[0]);

        ((EditText) v.findViewById(R.id.editText_bug_description)).setText("加载太慢");
        v.findViewById(R.id.textView_ok).performClick();
        assertEquals(TagImageInfo.TYPE_SELECTED_RECOMMENDED, got[0].getSelectedType());
        assertEquals(TagImageInfo.PRIORITY_HIGH, got[0].getPriorityLevel());
        assertEquals("加载太慢", got[0].getTagDescription());
    }
}
