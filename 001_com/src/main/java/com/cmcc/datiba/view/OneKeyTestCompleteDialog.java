/*
 * Centered dialog shown when a one-key test finishes, with a title, a message and a single OK
 * button that dismisses it. The theme constructor inflates the layout and keeps the two text
 * views. The other constructor then records the test type, and onCreate picks the texts from that
 * type and sizes the window.
 */
package com.cmcc.datiba.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.datiba.servey.R;

public class OneKeyTestCompleteDialog extends Dialog implements View.OnClickListener {

    private  TextView mTextViewTitle;

    private  TextView mTextViewContent;

    private String mTestType;

    public OneKeyTestCompleteDialog(Context context,String testType) {
        this(context, R.style.one_key_test_complete_dialog);
        // Set after the views exist but before onCreate, which runs on first show, so
        // setTextViaTestType already sees it.
        this.mTestType= testType;
    }

    public OneKeyTestCompleteDialog(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.view_one_key_test_complete, null);
        view.findViewById(R.id.button_ok).setOnClickListener(this);
        mTextViewTitle = (TextView) view.findViewById(R.id.textView_title);
        mTextViewContent = (TextView) view.findViewById(R.id.textView_content);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextViaTestType();
        getWindow().setGravity(Gravity.CENTER);
        WindowManager winMgr = getWindow().getWindowManager();
        Display display = winMgr.getDefaultDisplay();
        WindowManager.LayoutParams win = getWindow().getAttributes();
        // Multiplying before dividing keeps the integer math from collapsing: 92/108 alone would
        // be 0, while a 1080-pixel display gives 1080*92/108 = 920 pixels, about 85% of the width.
        win.width = display.getWidth()*92/108;
        win.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(win);
    }

    /**
     * 根据测试类型显示文案信息
     *
     */
    private void setTextViaTestType() {
        // A null or empty type, as with the theme-only constructor, leaves whatever text the
        // layout defines; the exact string "12" selects the alternative resource pair, and any
        // other value selects the default pair.
        if (!TextUtils.isEmpty(this.mTestType)) {
            if ("12".equals(this.mTestType)) {
                mTextViewTitle.setText(R.string.dialog_one_key_test_finish_congratulation_for_shaan_xi);
                mTextViewContent.setText(R.string.dialog_one_key_test_finish_recommend_for_shaan_xi);
            } else {
                mTextViewTitle.setText(R.string.dialog_one_key_test_finish_congratulation);
                mTextViewContent.setText(R.string.dialog_one_key_test_finish_recommend);
            }
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                dismiss();
                break;
        }
    }

}
