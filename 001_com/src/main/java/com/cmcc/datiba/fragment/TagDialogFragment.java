/*
 * A dialog for editing a tag's type, priority and description, filled from a TagImageInfo passed
 * through the arguments bundle. mEditState records which area is open: the description editor, the
 * type picker or the priority picker. Tapping a header toggles its picker; choosing an option
 * writes to the info object, redraws icons and labels, then returns to the editor. During the
 * first display pass mIsInit is false, so the setters redraw even an unchanged selection;
 * afterwards they redraw only on a change. OK stores the trimmed description, passes the info
 * object to the registered listener and dismisses; an empty description shows a toast and keeps
 * the dialog open.
 */
package com.cmcc.datiba.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.datiba.bean.TagImageInfo;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

public class TagDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = TagDialogFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the tag info and onCreate reads it back.
     */
    private static final String BUNDLE_KEY_TAG_IMAGE_INFO = "bundle_key_tag_image_info";
    private EditText mEditTextDescription;
    private TextView mTextViewSelectedPriority;
    private TextView mTextViewSelectType;
    private View mViewSelectPriority;
    private View mViewSelectType;
    private View mViewPriorityDivider;
    private View mViewTypeDivider;
    private ImageView mImageViewPriorityIcon;
    private ImageView mImageViewTypeIcon;
    private ImageView mImageViewPriorityIndicator;
    private ImageView mImageViewTypeIndicator;
    private TextView mTextViewPriorityLow;
    private TextView mTextViewPriorityMiddle;
    private TextView mTextViewTPriorityHigh;
    private TextView mTextViewTypeBug;
    private TextView mTextViewTypeExperience;
    private TextView mTextViewTypeRecommended;

    /**
     * Every read goes through getTagImageInfo, which puts a default in place when this is null.
     * The setters change this object directly as options are chosen, before OK is pressed.
     */
    private TagImageInfo mTagImageInfo;
    private OnGetTagImageInfoListener mOnGetTagImageInfoListener;

    /**
     * Which area is open; onClick uses it to decide whether a header tap opens its picker or
     * closes it.
     */
    enum EditState {
        EditText,
        SelectType,
        SelectPriority
    }

    private EditState mEditState;
    /**
     * Stays false until initEditState has drawn the stored selection. While it is false, the
     * setters skip their check for "already selected", so the first pass always draws icons and
     * labels.
     */
    private boolean mIsInit = false;

    /**
     * Callers register the result callback with setOnGetTagImageInfoListener. Without one, OK
     * still saves the description and dismisses, but no one is told.
     */
    public static TagDialogFragment newInstance( TagImageInfo tagImageInfo ) {
        TagDialogFragment tagDialogFragment = new TagDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_TAG_IMAGE_INFO, tagImageInfo);

        tagDialogFragment.setArguments(bundle);

        return tagDialogFragment;
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // With no arguments the field stays null and getTagImageInfo's default is used.
        if (bundle != null) {
            mTagImageInfo = bundle.getParcelable(BUNDLE_KEY_TAG_IMAGE_INFO);
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
        savedInstanceState ) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.view_dialog_make_tag, container, false);

        findViews(view);
        // findViews has to run first, because the display pass in initEditState writes to the
        // views it looks up.
        initEditState();

        return view;
    }

    private void initEditState() {
        mEditState = TagDialogFragment.EditState.EditText;
        // This runs while mIsInit is still false, so every matching setter redraws. Setting the
        // flag afterwards means a later tap on the option already selected only closes the picker.
        showInDisplayView();
        mIsInit = true;
    }

    private void showInDisplayView() {
        // Example: a stored type of "type_selected_experience" and priority 3 call
        // setTypeExperience and setPriorityHigh, which draw their selected icons and labels. A
        // type string not listed here, or a priority outside 1 to 3, matches no branch, and that
        // header keeps its inflated look.
        String selectedType = getTagImageInfo().getSelectedType();
        if ("type_selected_bug".equals(selectedType)) {
            setTypeBug();
        } else if ("type_selected_experience".equals(selectedType)) {
            setTypeExperience();
        } else if ("type_selected_recommended".equals(selectedType)) {
            setTypeRecommended();
        }

        // priority levels: 1 low, 2 middle, 3 high
        int priority = getTagImageInfo().getPriorityLevel();
        if (1 == priority) {
            setPriorityLow();
        } else if (2 == priority) {
            setPriorityMiddle();
        } else if (3 == priority) {
            setPriorityHigh();
        }

        mEditTextDescription.setText(getTagImageInfo().getTagDescription());

        // Each setter that ran has already called showEditText. This call also covers the case
        // where neither type nor priority matched, so the dialog always opens on the editor.
        showEditText();
    }

    private void findViews( View view ) {
        mTextViewSelectType = (TextView) view.findViewById(R.id.textView_selected_type);
        mTextViewSelectedPriority = (TextView) view.findViewById(R.id.textView_selected_priority);
        view.findViewById(R.id.textView_cancel).setOnClickListener(this);
        view.findViewById(R.id.textView_ok).setOnClickListener(this);
        view.findViewById(R.id.layout_select_priority).setOnClickListener(this);
        view.findViewById(R.id.layout_select_type).setOnClickListener(this);
        mEditTextDescription = (EditText) view.findViewById(R.id.editText_bug_description);

        mViewSelectType = view.findViewById(R.id.layout_bug_type_select);
        mViewSelectPriority = view.findViewById(R.id.layout_bug_priority_select);
        mViewPriorityDivider = view.findViewById(R.id.view_divider_level);
        mViewTypeDivider = view.findViewById(R.id.view_divider_type);

        mImageViewTypeIcon = (ImageView) view.findViewById(R.id.imageView_selected_type_icon);
        mImageViewPriorityIcon = (ImageView) view.findViewById(R.id.imageView_selected_priority_icon);
        mImageViewTypeIndicator = (ImageView) view.findViewById(R.id.imageView_selected_type_indicator);
        mImageViewPriorityIndicator = (ImageView) view.findViewById(R.id.imageView_selected_priority_indicator);

        mTextViewPriorityLow = (TextView) view.findViewById(R.id.textView_select_priority_low);
        mTextViewPriorityLow.setOnClickListener(this);
        mTextViewPriorityMiddle = (TextView) view.findViewById(R.id.textView_select_priority_middle);
        mTextViewPriorityMiddle.setOnClickListener(this);
        mTextViewTPriorityHigh = (TextView) view.findViewById(R.id.textView_select_priority_high);
        mTextViewTPriorityHigh.setOnClickListener(this);

        mTextViewTypeBug = (TextView) view.findViewById(R.id.textView_select_type_bug);
        mTextViewTypeBug.setOnClickListener(this);
        mTextViewTypeExperience = (TextView) view.findViewById(R.id.textView_select_type_experience);
        mTextViewTypeExperience.setOnClickListener(this);
        mTextViewTypeRecommended = (TextView) view.findViewById(R.id.textView_select_type_recommended);
        mTextViewTypeRecommended.setOnClickListener(this);
    }

    /**
     * Puts both header arrows back to the normal image.
     */
    private void clearIndicatorState() {
        mImageViewPriorityIndicator.setImageDrawable(getResourceDrawable(R.drawable
            .tag_image_drop_down_arrow_normal));
        mImageViewTypeIndicator.setImageDrawable(getResourceDrawable(R.drawable
            .tag_image_drop_down_arrow_normal));
    }

    /**
     * All three priority options go back to their normal icons before one is highlighted, so only
     * one ever looks selected. The drawables come from getResourceDrawable, which sets the bounds
     * that setCompoundDrawables needs.
     */
    private void clearPrioritySelectedState() {
        Drawable priorityLow =
            getResourceDrawable(R.drawable.tag_image_select_priority_low_normal);
        Drawable priorityMiddle =
            getResourceDrawable(R.drawable.tag_image_select_priority_middle_normal);
        Drawable priorityHigh =
            getResourceDrawable(R.drawable.tag_image_select_priority_high_normal);
        mTextViewPriorityLow.setCompoundDrawables(null, priorityLow, null, null);
        mTextViewPriorityMiddle.setCompoundDrawables(null, priorityMiddle, null, null);
        mTextViewTPriorityHigh.setCompoundDrawables(null, priorityHigh, null, null);
    }

    /**
     * Same reset as for priority, applied to the three type options.
     */
    private void clearTypeSelectedState() {
        Drawable typeBug =
            getResourceDrawable(R.drawable.tag_image_select_type_bug_normal);
        Drawable typeExperience =
            getResourceDrawable(R.drawable.tag_image_select_type_experience_normal);
        Drawable typeRecommended =
            getResourceDrawable(R.drawable.tag_image_select_type_recommended_normal);
        mTextViewTypeBug.setCompoundDrawables(null,typeBug, null, null);
        mTextViewTypeExperience.setCompoundDrawables(null, typeExperience, null, null);
        mTextViewTypeRecommended.setCompoundDrawables(null, typeRecommended, null, null);
    }

    /**
     * Shared by the six setters. It resets the arrows, sets the header icon, puts the chosen
     * option's selected drawable above its text, and writes the label into the header. Callers
     * clear their own group first, so the other options are not left highlighted.
     */
    private void changeSelectedProperty(ImageView imageViewIcon, int iconResId, TextView textViewPic, int picResId,
                                        TextView textViewSelectedName, int nameResId) {
        clearIndicatorState();

        Drawable displayIcon = getResourceDrawable(iconResId);
        imageViewIcon.setImageDrawable(displayIcon);

        displayIcon = getResourceDrawable(picResId);
        textViewPic.setCompoundDrawables(null, displayIcon, null, null);

        textViewSelectedName.setText(nameResId);
    }

    private void setPriorityLow() {
        // Example: with 1 already stored and initialization done, tapping low skips the redraw and
        // only closes the picker. Tapping middle instead redraws and stores 2.
        if ( 1 != getTagImageInfo().getPriorityLevel()
            || ! mIsInit) {

            clearPrioritySelectedState();

            changeSelectedProperty(mImageViewPriorityIcon, R.drawable.tag_image_icon_display_priority_low,
                mTextViewPriorityLow, R.drawable.tag_image_select_priority_low_selected,
                mTextViewSelectedPriority, R.string.label_tag_image_priority_low);

            getTagImageInfo().setPriorityLevel(1);
        }

        // Runs whether or not anything changed, so choosing an option always closes the picker.
        showEditText();
    }

    private void setPriorityMiddle() {
        if ( 2 != getTagImageInfo().getPriorityLevel()
            || ! mIsInit) {

            clearPrioritySelectedState();

            changeSelectedProperty(mImageViewPriorityIcon, R.drawable.tag_image_icon_display_priority_middle,
                mTextViewPriorityMiddle, R.drawable.tag_image_select_priority_middle_selected,
                mTextViewSelectedPriority, R.string.label_tag_image_priority_middle);

            getTagImageInfo().setPriorityLevel(2);
        }

        showEditText();
    }

    private void setPriorityHigh() {
        if ( 3 != getTagImageInfo().getPriorityLevel()
            || ! mIsInit) {

            clearPrioritySelectedState();

            changeSelectedProperty(mImageViewPriorityIcon, R.drawable.tag_image_icon_display_priority_high,
                mTextViewTPriorityHigh, R.drawable.tag_image_select_priority_high_selected,
                mTextViewSelectedPriority, R.string.label_tag_image_priority_high);

            getTagImageInfo().setPriorityLevel(3);
        }

        showEditText();
    }

    /**
     * Type setters compare strings with equals on the literal, so a null stored type counts as
     * "not selected" instead of throwing.
     */
    private void setTypeBug() {
        if ( ! "type_selected_bug".equals(getTagImageInfo().getSelectedType())
            || ! mIsInit) {

            clearTypeSelectedState();

            changeSelectedProperty(mImageViewTypeIcon, R.drawable.tag_image_icon_display_type_bug,
                mTextViewTypeBug, R.drawable.tag_image_select_type_bug_selected,
                mTextViewSelectType, R.string.label_tag_image_type_bug);

            getTagImageInfo().setSelectedType("type_selected_bug");
        }

        showEditText();
    }

    private void setTypeExperience() {
        if ( ! "type_selected_experience".equals(getTagImageInfo().getSelectedType())
            || ! mIsInit) {

            clearTypeSelectedState();

            changeSelectedProperty(mImageViewTypeIcon, R.drawable.tag_image_icon_display_type_experience,
                mTextViewTypeExperience, R.drawable.tag_image_select_type_experience_selected,
                mTextViewSelectType, R.string.label_tag_image_type_experience);

            getTagImageInfo().setSelectedType("type_selected_experience");

            clearIndicatorState();
        }

        showEditText();
    }

    private void setTypeRecommended() {
        if ( ! "type_selected_recommended".equals(getTagImageInfo().getSelectedType())
            || ! mIsInit) {

            clearTypeSelectedState();

            changeSelectedProperty(mImageViewTypeIcon, R.drawable.tag_image_icon_display_type_recomended,
                mTextViewTypeRecommended, R.drawable.tag_image_select_type_recommended_selected,
                mTextViewSelectType, R.string.label_tag_image_type_recommended);

            getTagImageInfo().setSelectedType("type_selected_recommended");

            clearIndicatorState();

        }
        showEditText();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textView_cancel:
                dismiss();
                break;
            case R.id.textView_ok:
                onButtonOkClicked();
                break;
            case R.id.layout_select_priority:
                // A tap on the header of the open picker closes it. Otherwise the tap opens that
                // picker, and since only one picker is shown at a time, the other one closes.
                if (mEditState == EditState.SelectPriority) {
                    showEditText();
                } else {
                    showPrioritySelectView();
                }
                break;
            case R.id.layout_select_type:
                if (mEditState == EditState.SelectType) {
                    showEditText();
                } else {
                    showTypeSelectView();
                }
                break;
            case R.id.textView_select_priority_low:
                setPriorityLow();
                break;
            case R.id.textView_select_priority_middle:
                setPriorityMiddle();
                break;
            case R.id.textView_select_priority_high:
                setPriorityHigh();
                break;
            case R.id.textView_select_type_bug:
                setTypeBug();
                break;
            case R.id.textView_select_type_experience:
                setTypeExperience();
                break;
            case R.id.textView_select_type_recommended:
                setTypeRecommended();
                break;
            default:
                break;
        }
    }

    private void onButtonOkClicked() {
        // Trimmed first, so a description made only of whitespace counts as empty and triggers the
        // toast.
        String description = mEditTextDescription.getText().toString().trim();
        if (TextUtils.isEmpty(description)) {
            SystemInfo.Toast(getActivity(), R.string.toast_tag_image_description_is_empty);
        } else {
            // The description is written only on OK. Cancel leaves it unchanged in the info
            // object, though type and priority were already written when they were chosen.
            getTagImageInfo().setTagDescription(description);

            if (mOnGetTagImageInfoListener != null) {
                // The listener gets the same object this dialog has been editing, not a separate
                // result.
                mOnGetTagImageInfoListener.OnGetTagImageInfo(getTagImageInfo());
            }
            dismiss();
        }
    }

    /**
     * Opens the type picker and hides the priority picker. The divider under the open header is
     * hidden while the other is shown, and only the open header's arrow uses the selected image.
     */
    private void showTypeSelectView() {
        mViewSelectType.setVisibility(View.VISIBLE);
        mViewSelectPriority.setVisibility(View.INVISIBLE);
        mViewTypeDivider.setVisibility(View.INVISIBLE);
        mViewPriorityDivider.setVisibility(View.VISIBLE);

        Drawable selectedArrow =
            getResourceDrawable(R.drawable.tag_image_drop_down_arrow_selected);
        Drawable normalArrow =
            getResourceDrawable(R.drawable.tag_image_drop_down_arrow_normal);
        mImageViewTypeIndicator.setImageDrawable(selectedArrow);
        mImageViewPriorityIndicator.setImageDrawable(normalArrow);

        mEditState = EditState.SelectType;
    }

    /**
     * Mirror of showTypeSelectView for the priority picker.
     */
    private void showPrioritySelectView() {
        mViewSelectType.setVisibility(View.INVISIBLE);
        mViewSelectPriority.setVisibility(View.VISIBLE);
        mViewTypeDivider.setVisibility(View.VISIBLE);
        mViewPriorityDivider.setVisibility(View.INVISIBLE);

        Drawable selectedArrow =
            getResourceDrawable(R.drawable.tag_image_drop_down_arrow_selected);
        Drawable normalArrow =
            getResourceDrawable(R.drawable.tag_image_drop_down_arrow_normal);
        mImageViewTypeIndicator.setImageDrawable(normalArrow);
        mImageViewPriorityIndicator.setImageDrawable(selectedArrow);

        mEditState = EditState.SelectPriority;
    }

    /**
     * Hides both pickers and shows both dividers and normal arrows; every setter and header toggle
     * ends here to return to the description editor.
     */
    private void showEditText() {
        mViewSelectType.setVisibility(View.INVISIBLE);
        mViewSelectPriority.setVisibility(View.INVISIBLE);
        mViewTypeDivider.setVisibility(View.VISIBLE);
        mViewPriorityDivider.setVisibility(View.VISIBLE);

        Drawable normalArrow =
            getResourceDrawable(R.drawable.tag_image_drop_down_arrow_normal);
        mImageViewTypeIndicator.setImageDrawable(normalArrow);
        mImageViewPriorityIndicator.setImageDrawable(normalArrow);

        mEditState = EditState.EditText;
    }

    public void setOnGetTagImageInfoListener( OnGetTagImageInfoListener listener ) {
        mOnGetTagImageInfoListener = listener;
    }

    /**
     * Bounds are set to the drawable's minimum size because setCompoundDrawables draws with the
     * bounds already on the drawable. Needs an attached activity to resolve the resource.
     */
    private Drawable getResourceDrawable(int resId){
        Drawable drawable = ContextCompat.getDrawable(getActivity(), resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * Creates the default on first use when the arguments carried no info, so callers never see
     * null.
     */
    private TagImageInfo getTagImageInfo() {
        if (mTagImageInfo == null) {
            // default: bug type, middle priority, empty description
            mTagImageInfo = new TagImageInfo("type_selected_bug",
                                             2, "");
        }

        return mTagImageInfo;
    }

    /**
     * Called once when OK is pressed with a non-empty description, just before the dialog
     * dismisses.
     */
    public interface OnGetTagImageInfoListener {
        public void OnGetTagImageInfo(TagImageInfo tagImageInfo);
    }
}
