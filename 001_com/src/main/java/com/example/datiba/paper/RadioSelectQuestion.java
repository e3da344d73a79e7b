/*
 * Single-choice question that renders, reads back and serializes its answer. showQuestion draws
 * either a ten-point grade layout split over two RadioGroups, or one RadioGroup with a button per
 * visible option and a text box after each open option. getValue later finds those buttons only
 * through ids built by string concatenation (group Id+"0", option Id+"0"+position, text box option
 * id+"999"), so both sides must stay in step. setValue loads stored answers into Options, and
 * getInsertResultSql and getMonitorInsertResultSql turn Value into Field and Value or MonitorValue
 * fragments, adding a QTag_Open column when the question has any open option.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.utils.ImageUtils;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Tools;

import java.util.HashMap;
import java.util.Map;

public class RadioSelectQuestion extends BaseQuestion {

    /**
     * 专用于评分题，等级划分如下：1-x   题目Title的描述将采用[1-10]标识
     */
    private static final String TAG_GRADE_STYLE = "[1-10]";
    /**
     * 日志标记
     */
    private static final String TAG = RadioSelectQuestion.class.getSimpleName();
    /**
     * 标识RadioButton 与备注EditText的映射关系
     */
    private Map<Integer, EditText> mRadioButton2EditTextMap;
    /**
     * 评分题一组RadioGroup
     */
    private RadioGroup mRadioGroup_1_5;
    /**
     * 评分题第二组RadioGroup
     */
    private RadioGroup mRadioGroup_6_10;

    /**
     * Decided anew on each showQuestion call; true selects the two-group grade layout.
     */
    private boolean mIsGradeStyle = false;

    /**
     * Id of the last checked grade button in either group, used by both group listeners to tell a
     * new choice from the clearCheck they trigger on each other.
     */
    private int mCurrentSelectId = 0;

	public RadioSelectQuestion(Map<String, String> attr) {
		super(attr);
	}

	@Override
	public void setInitInfo() {

	}

	@Override
	public LinearLayout showQuestion(Activity context) {
        // 分数选择题
        mIsGradeStyle = Title.contains(TAG_GRADE_STYLE) && Options.size() == 10;
        // Title itself is overwritten, so the tag is no longer present on any later call.
        Title = Title.replace(TAG_GRADE_STYLE, "");

		LinearLayout questionLinearLayout = new LinearLayout(context);
        questionLinearLayout.setId(Id);
        questionLinearLayout.setOrientation(LinearLayout.VERTICAL);
        questionLinearLayout.addView(getShowTitle(context));
        showImageTitle(context, questionLinearLayout);

        if (mIsGradeStyle) {
            // 评分题布局处理
            final View view = context.getLayoutInflater().inflate(R.layout.question_item_grade_1_10, null);
            setGradeStyleQuestion(view);
            questionLinearLayout.addView(view);
        } else {
            // RadioGroup设置布局参数
            RadioGroup radioGroup = new RadioGroup(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int marginHorizon = context.getResources().getDimensionPixelSize(R.dimen.question_option_margin);
            params.setMargins(marginHorizon, 0, marginHorizon, 0);
            params.gravity = Gravity.CENTER_VERTICAL;
            radioGroup.setLayoutParams(params);
            // Id 12 gives group id 120.
            radioGroup.setId(Integer.parseInt(this.Id + "0"));
            questionLinearLayout.addView(radioGroup);

            // 生成选项
            generateOptions(context, radioGroup);

            // 设置RadioGroup监听
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    startToParseScript(i);
                }
            });
        }

		return questionLinearLayout;
	}

	private void setGradeStyleQuestion(View view) {
        mRadioGroup_1_5 = (RadioGroup) view.findViewById(R.id.radioGroup_1_5);
        // The first five children of each group in the inflated layout must be RadioButtons. Ids
        // follow the regular scheme, e.g. Id 12 gives 1201 for option 1 and 12010 for option 10,
        // so getValue finds them.
        for (int i = 0; i < 5; i++) {
            RadioButton rb = (RadioButton) mRadioGroup_1_5.getChildAt(i);
            rb.setText(Options.get(i).Title);
            rb.setId(Integer.parseInt(Id + "0" + (i+1)));
            if (Options.get(i).IsChecked) {
                rb.setChecked(true);
            }
        }

        mRadioGroup_6_10 = (RadioGroup) view.findViewById(R.id.radioGroup_6_10);
        for (int i = 5; i < 10; i++) {
            RadioButton rb = (RadioButton) mRadioGroup_6_10.getChildAt(i-5);
            rb.setText(Options.get(i).Title);
            rb.setId(Integer.parseInt(Id + "0" + (i+1)));
            if (Options.get(i).IsChecked) {
                rb.setChecked(true);
            }
        }

        mRadioGroup_1_5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // clearCheck on the other group fires its listener with NO_ID, which is ignored
                // here, so clearing never bounces back and unchecks the new choice.
                if (i != RadioGroup.NO_ID && i != mCurrentSelectId) {
                    mRadioGroup_6_10.clearCheck();
                    mCurrentSelectId = i;
                }
            }
        });
        mRadioGroup_6_10.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i != RadioGroup.NO_ID && i != mCurrentSelectId) {
                    mRadioGroup_1_5.clearCheck();
                    mCurrentSelectId = i;
                }
            }
        });
    }

	/**
	 * context must be a QuestionActivity. Ids use the position in the full Options list, so hidden
	 * options leave gaps: with option 2 hidden, Id 12 yields 1201 and 1203.
	 */
	private void generateOptions(final Activity context, RadioGroup radioGroup) {
		for (int i = 0; i < Options.size(); i++) {
			if (Options.get(i).IsShow) {
                RadioButton radioButton = (RadioButton) context.getLayoutInflater().inflate(R.layout.question_item_radio_button, null);
                radioGroup.addView(radioButton);
                QuestionActivity activity = (QuestionActivity) context;
                radioButton.setClickable(activity.isCanModify());
                radioButton.setId(Integer.parseInt(this.Id + "0" + (i+1)));
                String title = Options.get(i).Title;
                // A title containing "4G$$" has every "$$" turned into "+", e.g. "4G$$" becomes
                // "4G+".
                if (!TextUtils.isEmpty(title) && title.contains("4G$$")) {
                    title = title.replace("$$", "+");
                }
                radioButton.setText(title);
                radioButton.setTag(this);
                radioButton.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (Options.get(i).IsChecked) {
                    radioButton.setChecked(true);
                }
                checkIsOpenity(context, radioGroup, i, radioButton);
            }
        }
    }

    /**
     * Adds the text box inside the RadioGroup right after its button, focusable only when that
     * button starts checked, with id button id+"999" (1201 gives 1201999, the id getValue reads),
     * and records it under the button id for startToParseScript.
     */
    private void checkIsOpenity(Activity context, RadioGroup radioGroup, int i, RadioButton radioButton) {
        boolean isOpenity = Options.get(i).IsOpenity;
        if (isOpenity) {
            // 用于存储备注文本输入框
            EditText et = (EditText) LayoutInflater.from(context).inflate(R.layout.question_item_edit_text, null);
            et.setFocusable(radioButton.isChecked());
            et.setId(Integer.parseInt(radioButton.getId() + "999"));
            et.setText(Options.get(i).OpenValue);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            et.setLayoutParams(layoutParams);
            getRadioButton2EditTextMap().put(radioButton.getId(), et);
            radioGroup.addView(et);
        }
    }

    private Map<Integer, EditText> getRadioButton2EditTextMap() {
        if (mRadioButton2EditTextMap == null) {
            mRadioButton2EditTextMap = new HashMap<>();
        }
        return mRadioButton2EditTextMap;
    }

    /**
     * Only moves focus: every open-option box becomes unfocusable, then the box belonging to
     * checkId, if any, is enabled and focused; an id with no box, such as NO_ID, leaves all of
     * them unfocusable.
     */
    private void startToParseScript(int checkId) {
        Map<Integer, EditText> map = getRadioButton2EditTextMap();
        for (EditText text: map.values()) {
            text.setFocusable(false);
        }
        if (map.containsKey(checkId)) {
            EditText editText = map.get(checkId);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
        }
    }

	@Override
	public void setEmptyValue() {
		for (int i = 0; i < Options.size(); i++) {
			Options.get(i).IsChecked = false;
			Options.get(i).OpenValue = "";
		}
		Value = "";
	}

	@Override
	public void setValue(String qValue) {
		// qValue is a 1-based position: "3" checks Options[2] and sets Value "3"; values outside
		// 1..size change nothing, and options checked earlier are not cleared.
		if (TextUtils.isEmpty(qValue) || qValue.equals("-1"))
			return;
		int index = Tools.safeConvertInt(qValue, -1);
		if (index > 0 && index <= Options.size()) {
			Options.get(index - 1).IsChecked = true;
			Value = String.valueOf(index);
		}
	}
	

	@Override
	public void setValue(Map<String, String> results) {
		String qValue = results.get(this.QTag);
		// isHavaValue is set for any non-empty value other than "-1", even one out of range; the
		// open text comes from the QTag+"_Open" entry.
		if (!TextUtils.isEmpty(qValue) && !qValue.equals("-1")) {
            int index = Tools.safeConvertInt(qValue, -1);
			if (index > 0 && index <= Options.size()) {
				Options.get(index - 1).IsChecked = true;
				Value = String.valueOf(index);
				if (Options.get(index - 1).IsOpenity) {
					Options.get(index - 1).OpenValue = "";
					Options.get(index - 1).OpenValue = results.get(this.QTag + "_Open");
				}
			}
			this.isHavaValue = true;
		}
	}

	/**
	 * Rebuilds the answer from the views: all options are reset first, then hidden options and
	 * buttons not found by id are skipped. Value becomes the checked option's Index, not its
	 * position, and the fallback in getInsertResultSql matches on Index; with several checked
	 * buttons the last one wins.
	 */
	@Override
	public void getValue(Activity context) {
		Value = "";
		for (int i = 0; i < Options.size(); i++) {
			Options.get(i).IsChecked = false;
			Options.get(i).OpenValue = "";
			if (!Options.get(i).IsShow)
				continue;

			RadioButton rb = (RadioButton) context.findViewById(Integer.parseInt(this.Id + "0" + (i+1)));
			if (rb == null)
				continue;

			if (rb.isChecked()) {
				Options.get(i).IsChecked = true;
				Value = String.valueOf(Options.get(i).Index);
				if (Options.get(i).IsOpenity) {
					TextView tv;
					try {
						tv = (TextView) context.findViewById(Integer
								.parseInt(this.Id + "0" + (i+1) + "999"));
						Options.get(i).OpenValue = tv.getText().toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Moves on once the open option's text is read; options after it are still
					// reset.
					continue;
				}
			}
		}
	}

	/**
	 * An existing "'-1'," is cleared before the base call. Afterwards only the part before the
	 * first "||" is used, and Field and Value are reset so that an empty or "-1" answer yields
	 * column QTag with '-1'.
	 */
	@Override
	public void getInsertResultSql() {
		if(Value.equals("'-1',"))
			Value = "";
		super.getInsertResultSql();

		String[] tempValue = Value.split("\\|\\|");

		Field = "[" + this.QTag + "],";
		Value = "'-1',";

		if (TextUtils.isEmpty(tempValue[0].trim())
				|| tempValue[0].trim().equals("-1")) {
			return;
		}

		// 值无法按选项序号解析时，按选项Index查找
		try {
			Option tempOption;
			// Quotes and commas are stripped, so "'3'," and "3" both pick the third option,
			// written back as its Index; a non-number or out-of-range position throws into the
			// catch.
			tempOption = Options.get(Integer.parseInt((tempValue[0].replaceAll(
					"'", "").replaceAll(",", "")))
					- 1);
			Value = "'"+tempOption.Index+"',";
            isOptionOpenity(tempOption);
		} catch (Exception ex) {
			ex.printStackTrace();
			Option tempOption = null;
			for (Option option : Options) {
				// Compares the unstripped text, so only a bare Index such as "7" matches here.
				if (tempValue[0].equals(String.valueOf(option.Index))) {
					tempOption = option;
					break;
				}
			}
            if (tempOption != null) {
                Value = "'"+tempOption.Index+"',";
                isOptionOpenity(tempOption);
            }
            return;
		}
	}

    /**
     * Appends the QTag_Open column. When the chosen option is open, it gets that option's text
     * with single quotes doubled ("it's" becomes "it''s"). When the chosen option is not open but
     * another option is, it gets '' instead, so the column is written whenever the question has an
     * open option.
     */
    private void isOptionOpenity(Option option) {
        if (!option.IsOpenity) {
            for (int i = 0;  i < Options.size(); i++) {
                if (Options.get(i).IsOpenity) {
                    this.Field += "[" + this.QTag + "_Open],";
                    this.Value += "'',";
                    break;
                }
            }
        } else {
            this.Field += "[" + this.QTag + "_Open],";
            this.Value += "'"+option.OpenValue.replace("'", "''")+"',";
        }
    }

	/**
	 * Same steps as getInsertResultSql but writes MonitorValue, reads the answer from Value, and
	 * has no Index fallback: text that is not a valid position leaves MonitorValue at '-1'.
	 */
	@Override
	public void getMonitorInsertResultSql() {
		if(Value.equals("'-1',"))
			Value = "";
	   super.getInsertResultSql();

		String[] tempValue = Value.split("\\|\\|");

		Field = "[" + this.QTag + "],";
		MonitorValue = "'-1',";

		if (TextUtils.isEmpty(tempValue[0].trim())
				|| tempValue[0].trim().equals("-1")) {
			return;
		}

		try {

			Option tempOption;
			tempOption = Options.get(Integer.parseInt((tempValue[0].replaceAll(
					"'", "").replaceAll(",", "")))
					- 1);
			MonitorValue = "'"+tempOption.Index+"',";

			if (!tempOption.IsOpenity) {
				for (int i = 0;  i < Options.size(); i++) {
					if (Options.get(i).IsOpenity) {
						this.Field += "[" + this.QTag + "_Open],";
						this.MonitorValue += "'',";
						return;
					}
				}
				return;
			}
			this.Field += "[" + this.QTag + "_Open],";
			this.MonitorValue += "'"+tempOption.OpenValue.replace("'", "''")+"',";
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}
}
