/*
 * Bottom-anchored dialog offering three choices: take a photo, pick a local photo, or cancel. The
 * theme constructor inflates the layout and wires all three items to this dialog's onClick. The
 * listener constructor then stores the callback, and onCreate stretches the window to the full
 * display width at the bottom. Each photo choice notifies the listener, if there is one, and then
 * dismisses the dialog.
 */
package com.cmcc.datiba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.example.datiba.servey.R;

public class ChooseGetPictureWayDialog extends Dialog implements View.OnClickListener {

    private OnOptionSelectedListener mOnOptionSelectedListener;

    public interface OnOptionSelectedListener {
        void onTakePhotoSelect();

        void onLocalPhotoSelect();


    }


    /**
     * Delegates to the theme constructor first, so the views are wired before the listener is
     * stored; clicks can only arrive after show, by which time the field is set.
     */
    public ChooseGetPictureWayDialog(Context context, OnOptionSelectedListener onOptionSelectedListener) {
        this(context, R.style.choose_get_picture_way_dialog);
        this.mOnOptionSelectedListener = onOptionSelectedListener;
    }

    public ChooseGetPictureWayDialog(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.view_choose_get_picture_way, null);
        view.findViewById(R.id.textView_cancel).setOnClickListener(this);
        view.findViewById(R.id.textView_take_photo).setOnClickListener(this);
        view.findViewById(R.id.textView_local_photo).setOnClickListener(this);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager winMgr = getWindow().getWindowManager();
        Display display = winMgr.getDefaultDisplay();
        WindowManager.LayoutParams win = getWindow().getAttributes();
        // Full display width with wrapped height, combined with bottom gravity, makes the dialog
        // span the screen edge to edge along the bottom.
        win.width = display.getWidth();
        win.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(win);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_take_photo:
                // The listener is null when only the theme constructor was used; the click then
                // just dismisses.
                if (null != mOnOptionSelectedListener) {
                    mOnOptionSelectedListener.onTakePhotoSelect();
                }
                dismiss();
                break;
            case R.id.textView_local_photo:
                if (null != mOnOptionSelectedListener) {

                    mOnOptionSelectedListener.onLocalPhotoSelect();
                }
                dismiss();
                break;
            case R.id.textView_cancel:
                dismiss();
                break;
        }
    }

}
