/*
 * Bottom-anchored share sheet offering six share targets plus cancel. The theme constructor
 * inflates the layout and routes every item's clicks to this dialog's onClick. The listener is
 * supplied separately through setOnShareWayChooseListener, at any time before the user taps.
 * onCreate stretches the window to the full display width at the bottom. Each share choice calls
 * the matching listener method, if a listener is set, and then dismisses; cancel only dismisses.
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

public class ShareOptionDialog extends Dialog implements View.OnClickListener {

    private Context mContext;

    private OnShareWayChooseListener mOnShareWayChooseListener;

    /**
     * One method per share target; each tap calls at most one of them, right before the dialog
     * closes.
     */
    public interface OnShareWayChooseListener {
        void onWeChatFriendClicked();

        void onWeChatMomentClicked();

        void onFace2FaceClicked();

        void onQQClicked();

        void onQQzoneClicked();

        void onWeiboClicked();


    }

    /**
     * May be called before or after show; with a null listener every option just closes the
     * dialog.
     */
    public void setOnShareWayChooseListener(OnShareWayChooseListener onShareWayChooseListener){
        this.mOnShareWayChooseListener=onShareWayChooseListener;
    }


    public ShareOptionDialog(Context context) {
        // The theme constructor builds and wires the whole view first, so the context is stored
        // only after the layout is ready.
        this(context, R.style.share_option_dialog);
        this.mContext = context;
    }

    public ShareOptionDialog(Context context, int theme) {
        super(context, theme);
        View view = getLayoutInflater().inflate(R.layout.view_share_option, null);
        view.findViewById(R.id.textView_we_chat_friend).setOnClickListener(this);
        view.findViewById(R.id.textView_we_chat_moment).setOnClickListener(this);
        view.findViewById(R.id.textView_face_to_face).setOnClickListener(this);
        view.findViewById(R.id.textView_mobile_qq).setOnClickListener(this);
        view.findViewById(R.id.textView_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.textView_wei_bo).setOnClickListener(this);
        view.findViewById(R.id.textView_cancel).setOnClickListener(this);
        // Must precede setContentView, because Android refuses window feature requests after
        // content is added.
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
        // Full display width with wrapped height and bottom gravity make the sheet span the bottom
        // edge; its height follows the option layout.
        win.width = display.getWidth();
        win.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(win);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no effect. Every listed share option notifies the
        // listener before dismissing, so the listener runs while the dialog is still showing.
        switch (v.getId()) {
            case R.id.textView_we_chat_friend:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onWeChatFriendClicked();
                }
                dismiss();
                break;
            case R.id.textView_we_chat_moment:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onWeChatMomentClicked();
                }
                dismiss();
                break;
            case R.id.textView_face_to_face:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onFace2FaceClicked();
                }
                dismiss();
                break;
            case R.id.textView_mobile_qq:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onQQClicked();
                }
                dismiss();
                break;
            case R.id.textView_qq_zone:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onQQzoneClicked();
                }
                dismiss();
                break;
            case R.id.textView_wei_bo:
                if (null != mOnShareWayChooseListener) {
                    mOnShareWayChooseListener.onWeiboClicked();
                }
                dismiss();
                break;
            case R.id.textView_cancel:
                dismiss();
                break;
        }
    }
}
