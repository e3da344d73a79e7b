/*
 * Tag marker placed over a picture, showing a shortened description, a priority background and a
 * type icon. The layout holds a left-facing and a right-facing copy of these views, and every
 * setter fills both copies. On each layout pass onLayout therefore only decides which copy is
 * visible, based on where the tag sits in its parent. Tapping either delete cross asks for
 * confirmation through DialogManager. The confirmation callback hands this view to the
 * RemoveSelfListener and leaves the actual removal to the listener.
 */
package com.cmcc.datiba.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.datiba.utils.DialogManager;
import com.example.datiba.servey.R;

public class PictureTagView extends RelativeLayout implements View.OnClickListener {


    public static enum Direction {
        Left, Right
    }

    private Context mContext;

    /**
     * Only exposed through getViewWidth and getViewHeight; this class does not apply these values
     * to its own size.
     */
    private static final int ViewWidth=80;

    private static final int ViewHeight=50;

    /**
     * Descriptions longer than this value plus two characters are cut to this many characters
     * followed by "...".
     */
    private static final int TAG_IMAGE_TEXT_MAX_LENGTH = 8;


    /**
     * Starting side; onLayout overwrites it on every pass from the tag's position.
     */
    private Direction direction = Direction.Left;

    private TextView mTextViewDescriptionRight;

    private TextView mTextViewDescriptionLeft;

    private ImageView mImageViewPriorityBgRight;

    private ImageView mImageViewPriorityBgLeft;

    private ImageView mImageViewTypeRight;

    private ImageView mImageViewTypeLeft;

    private View mViewLayoutRight;

    private View mViewLayoutLeft;

    private RemoveSelfListener mRemoveSelfListener;


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView_delete_cross_left:
            case R.id.imageView_delete_cross_right:
                showConfirmDeleteDialog();
                break;
        }
    }

    /**
     * 显示是否删除标签的确认对话框
     */
    private void showConfirmDeleteDialog() {
        DialogManager.showSelectDialog(getContext(), R.string.dialog_tips, R.string.dialog_tag_image_confirm_delete,
                R.string.dialog_button_ok, R.string.button_cancel, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (null != mRemoveSelfListener) {
                            mRemoveSelfListener.onRemoveViewCrossClicked(PictureTagView.this);
                        }
                    }
                });
    }


    public PictureTagView(Context context, Direction defaultDirection) {
        super(context);
        this.mContext = context;
        this.direction = defaultDirection;
        initViews();
    }


    protected void initViews() {
        // Attaching to this RelativeLayout makes the inflated views children of the tag, so the
        // findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.view_picture_tag, this, true);
        mTextViewDescriptionLeft = (TextView) findViewById(R.id.textView_description_left);
        mTextViewDescriptionRight = (TextView) findViewById(R.id.textView_description_right);
        mImageViewTypeLeft = (ImageView) findViewById(R.id.imageView_selected_type_icon_left);
        mImageViewTypeRight = (ImageView) findViewById(R.id.imageView_selected_type_icon_right);

        mViewLayoutLeft = findViewById(R.id.layout_direction_left);
        mViewLayoutRight = findViewById(R.id.layout_direction_right);
        mImageViewPriorityBgRight = (ImageView) findViewById(R.id.imageView_priority_bg_right);
        mImageViewPriorityBgLeft = (ImageView) findViewById(R.id.imageView_priority_bg_left);
        findViewById(R.id.imageView_delete_cross_right).setOnClickListener(this);
        findViewById(R.id.imageView_delete_cross_left).setOnClickListener(this);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View parent = (View) getParent();
        // Coordinates l and r are relative to the parent, so they compare directly with half the
        // parent's width. The edge tested depends on the current side: a left tag checks its left
        // edge and a right tag its right edge. With a parent 1000 wide, a left tag at l=520 flips
        // to right, a right tag at r=480 flips to left, and a left tag at l=480 stays left.
        int halfParentW = (int) (parent.getWidth() * 0.5);
        int center = r;
        if (direction == Direction.Left) {
            center = l;
        }
        if (center <= halfParentW) {
            direction = Direction.Left;
        } else {
            direction = Direction.Right;
        }
        // Runs on every layout, so both copies must already hold the same content; only visibility
        // changes here.
        directionChange();
    }

    private void directionChange() {
        switch (direction) {
            case Left:
                mViewLayoutLeft.setVisibility(VISIBLE);
                mViewLayoutRight.setVisibility(GONE);
                break;
            case Right:
                mViewLayoutLeft.setVisibility(GONE);
                mViewLayoutRight.setVisibility(VISIBLE);
                break;
        }
    }

    public static int getViewWidth() {
        return ViewWidth;
    }

    public static int getViewHeight() {
        return ViewHeight;
    }

    public void setDescriptionStr(String description) {
        String shortDes = description;
        // Strings of up to 10 characters are kept whole. An 11-character description becomes its
        // first 8 characters plus "...", which is again 11 characters, while a 10-character one is
        // shown as is. Null or empty values are passed straight to setText.
        if (!TextUtils.isEmpty(description) && description.length() > (TAG_IMAGE_TEXT_MAX_LENGTH+2)) {
            shortDes = description.substring(0, TAG_IMAGE_TEXT_MAX_LENGTH) + "...";
        }
        mTextViewDescriptionLeft.setText(shortDes);
        mTextViewDescriptionRight.setText(shortDes);
    }

    public void setPriorityLevel(int priorityLevel) {
        Drawable drawable = null;
        // Only levels 1 to 3 map to a background; any other value leaves the drawable null, which
        // clears both images.
        if (1 == priorityLevel) {
            drawable = getResourceDrawable(R.drawable.tag_image_order_bg_low);
        } else if (2 == priorityLevel) {
            drawable = getResourceDrawable(R.drawable.tag_image_order_bg_middle);
        } else if (3 == priorityLevel) {
            drawable = getResourceDrawable(R.drawable.tag_image_order_bg_high);
        }
        mImageViewPriorityBgLeft.setImageDrawable(drawable);
        mImageViewPriorityBgRight.setImageDrawable(drawable);
    }

    public void setDisplayType(String type) {
        Drawable drawable = null;
        // Matched by exact string; a null or unrecognised type leaves the drawable null and clears
        // both icons.
        if ("type_selected_bug".equals(type)) {
            drawable = getResourceDrawable(R.drawable.tag_image_icon_display_type_bug);
        } else if ("type_selected_experience".equals(type)) {
            drawable = getResourceDrawable(R.drawable.tag_image_icon_display_type_experience);
        } else if ("type_selected_recommended".equals(type)) {
            drawable = getResourceDrawable(R.drawable.tag_image_icon_display_type_recomended);
        }
        mImageViewTypeLeft.setImageDrawable(drawable);
        mImageViewTypeRight.setImageDrawable(drawable);
    }


    private Drawable getResourceDrawable(int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(mContext, resourceId);
        // Gives the drawable explicit bounds at its minimum size before it is handed to the image
        // views.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); // 设置边界
        return drawable;
    }


    ///////////////////////////////////////////////////////////////////////////
    // 接口
    ///////////////////////////////////////////////////////////////////////////

    public void setRemoveSelfListener(RemoveSelfListener removeSelfListener) {
        this.mRemoveSelfListener = removeSelfListener;
    }


    /**
     * Package-private, so only classes in this package can implement it; the implementer receives
     * the tag to remove, because this view never detaches itself.
     */
    interface RemoveSelfListener {
        void onRemoveViewCrossClicked(PictureTagView pictureTagView);
    }


}
