/*
 * Renders one open-answer survey question as a text field whose input rules depend on a numeric
 * validate code, and, when the raw title holds a "[s ... e]" block, turns the field into a
 * launcher for built-in measurement, location or external test screens. The constructor reads
 * bounds and the validate code; showQuestion strips the block from the title, inflates the editor,
 * wires validators and adds a red prompt line. A start button sends control by mTestType to GPS
 * location, another activity, or the shared OTSHelper engine, whose listener zips, uploads and
 * parses result files. Parsed results come back through OTSHandler on the UI thread. getValue
 * reads the field back by the derived id, and the SQL builders turn Value into a quoted column
 * value.
 */
package com.example.datiba.paper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePickerView;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.MosTestActivity;
import com.cmcc.datiba.activity.OneKeyTestActivity;
import com.cmcc.datiba.activity.OneKeyTestOnDemandActivity;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.utils.ots.OTSHelper;
import com.cmcc.datiba.utils.ots.parser.CvsParser;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.tools.Tools;
import com.example.datiba.utils.NetworkUtils;
import com.example.datiba.utils.RarUtils;
import com.example.datiba.utils.SerUrlS;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class OpenQuestion extends BaseQuestion {

    private static final String TAG = OpenQuestion.class.getSimpleName();
    /*
     * 1.String(仅字符串，指定长度) 2.Number(仅数字类型) 3.Mobile(仅中国大陆手机号码) 4.Email
     * 5.Url(网址) 6.身份证(仅我国大陆身份证) 7.邮编(仅我国大陆邮编) 8.Date (2015-01-01) 9.Float (1.4,3.0)
     * 11.CN_String(仅汉字字符串，指定长度)
     */
    private EditText mEditText;
    /**
     * Raw validate code from the "validate" attribute; it picks the branch in getValidateTextView
     * and the _validateType set in the constructor. Codes with no branch, such as 0, 10 or 15, get
     * no listener and no prompt.
     */
    private int validate = 0;
    /**
     * Upper bound from the "max" attribute. It bounds the length for codes 1 and 11 and the
     * numeric value for codes 2 and 9; other codes only show it in the prompt.
     */
    public int max = 0;
    /**
     * Lower bound from the "min" attribute. When both min and max are 0, codes 1 and 9 install no
     * check at all, and the prompt omits the range.
     */
    public int min = 0;
    /**
     * Cached result of the last isOTSTest(String) call; isOtsTest() returns it to decide whether
     * the field is made read-only.
     */
    private boolean mIsOtsTest = false;
    /**
     * Holds the raw title, with its "[s ... e]" block, across repeated showQuestion calls. Title
     * itself loses the block, so it must not be read again to rebuild the block.
     */
    private String tempOTSTitle = "";
    /**
     * Second comma-separated field of the parameter block, compared with the TEST_TYPE_* strings
     * to choose the button label, the start action and the result handling.
     */
    private String mTestType;
    /**
     * Third field of the parameter block; it only becomes part of the uploaded zip file name.
     */
    private String mTestTypeDescription;

    /**
     * Exact "[s ... e]" substring cut from the raw title, brackets included; initOtsTestView
     * splits it on commas.
     */
    private String parameter;

    // constants for OTS
    public static final String TEST_TYPE_4G_TEST_FOR_SHAAN_XI = "12"; // 陕西版
    public static final String TEST_TYPE_4G_TEST_FOR_SHANG_HAI = "13";
    public static final String TEST_TYPE_DEMAND_TEST = "16";// 点播测试
    /**
     * With this kind the start button writes getTime() into the field instead of running a test.
     */
    public static final String TEST_TYPE_MILLISECOUND = "14";// 毫秒数，用户不能选择
    public static final String TEST_TYPE_WIFI_TEST = "15";// wifi测试
    private static final String TEST_TYPE_VIDEO = "7"; // 视频测试
    private static final String TEST_TYPE_WEB_SCAN = "1"; // 网页浏览
    private static final String TEST_TYPE_DOWNLOAD_FINE = "3"; // 下载测试
    private static final String TEST_TYPE_UPLOAD_FINE = "2"; // 上传测试
    private static final String TEST_TYPE_DEVICE_INFO = "4"; // 手机信息获取
    private static final String TEST_TYPE_NET_INFO = "5"; // 当前网络速度测试
    private static final String TEST_TYPE_ONE_KEY_TEST = "9"; // 一键拨测
    private static final String TEST_TYPE_LOCATION_ADDRESS = "6"; // 点击按钮定位
    private static final String TEST_TYPE_LOCATION_ADDRESS_AUTO = "8"; // 自动定位
    private static final String TEST_TYPE_PHONE_INFORMATION = "10"; // 手机信息点击按钮获取
    private static final String TEST_TYPE_VOLTE_TEST = "11";// 语音测试
    /**
     * Static, so it is shared by every question instance. Each single test reassigns it and points
     * its listener at the mListener of the question that was pressed last.
     */
    public static OTSHelper mOTSHelper;
    /**
     * Created only in processSingleOtsTestPressed, on the thread that handles the click.
     * setTestResult posts parse results to it, so it must exist before the engine reports success.
     */
    private OTSHandler mOTSHandler;
    /**
     * Sentinel strings compared with the parsed CSV text in setTestResult to choose the error
     * message.
     */
    private static final String FILE_NOT_FOUND = "file_not_found";
    private static final String FILE_PARSE_FAILED = "file_parse_failed";
    /**
     * Message codes for OTSHandler: one carries the parsed result text, the other carries a toast
     * message and resets the view.
     */
    private static final int GET_CSV_TEST_SUCCESS = 21412;
    private static final int GET_CSV_IS_EMPTY_FAILED = 22422;
    /**
     * Separator between project code, user id and test description in the zip file name.
     */
    private static final String AT = "@";
    /**
     * Activity from the latest showQuestion call. Every listener, dialog and result path in this
     * class uses it.
     */
    private Activity mContext;

    /**
     * These test views are assigned only in initOtsTestView, so they stay null for plain text
     * questions and are touched only from test paths.
     */
    private View mViewTestButton;
    private TextView mBtnStartTest;
    private TextView mBtnRetry;
    private View mViewTestComplete;
    private ProgressDialog mProgressDialog;


    /**
     * Nothing is prepared here; all setup happens in the constructor and showQuestion.
     */
    @Override
    public void setInitInfo() {
    }

    /**
     * Builds a vertical container with the question Id: the title, any image title, a content row
     * holding the editor, then an optional prompt line. confirmQuestionTitle has to run before
     * getShowTitle so the shown title no longer contains the parameter block.
     */
    @Override
    public LinearLayout showQuestion(final Activity mContext) {
        // Removes the quotes and commas that getInsertResultSql wraps around the answer. For
        // example, a stored "'12'," comes back as 12, so the editor never shows the SQL form.
        Value = Value.replace("'", "").replace(",", "");
        // Copies Title only on the first call. Later calls keep the raw title, because
        // confirmQuestionTitle has by then replaced Title with its stripped form.
        if (tempOTSTitle.trim().length() <= 0) {
            tempOTSTitle = Title;
        }
        this.mContext = mContext;

        confirmQuestionTitle();

        LinearLayout buttonTest1 = new LinearLayout(mContext);
        buttonTest1.setId(Id);
        buttonTest1.setOrientation(LinearLayout.VERTICAL);

        View titleTextView = getShowTitle(mContext);
        buttonTest1.addView(titleTextView);

        showImageTitle(mContext, buttonTest1);


        LinearLayout subTemp = getQuestionContectLayout(mContext);
        // The "issingleshow" attribute puts the editor on the same row as the row's other content,
        // centred vertically; otherwise it is stacked.
        if (mIsSingleShow) {
            subTemp.setOrientation(LinearLayout.HORIZONTAL);
            subTemp.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            subTemp.setOrientation(LinearLayout.VERTICAL);
        }

        // This sets mEditText, which the validators in showTipsIfExist then configure, so the
        // content view must be built first.
        View editAndButton = getQuestionContentView(mContext);
        subTemp.addView(editAndButton);
        buttonTest1.addView(subTemp);

        showTipsIfExist(buttonTest1);

        return buttonTest1;
    }

    /**
     * getValidateTextView is always called for its side effects (input type, focus or click
     * listeners). A prompt line is added only when it returns a view with text; codes 8, 12, 16,
     * 17, unknown codes and the early breaks for zero bounds return null.
     */
    private void showTipsIfExist(LinearLayout parent) {
        TextView tvNumOrStr = getValidateTextView();
        if (tvNumOrStr != null && tvNumOrStr.getText().length() > 0) {
            parent.addView(tvNumOrStr);
        }
    }

    /**
     * Inflates the editor layout and, for test questions, switches it to the test-button form. It
     * then sets focus, id, text style and the current Value.
     */
    @NonNull
    private View getQuestionContentView(final Activity mContext) {
        View editAndButton = LayoutInflater.from(mContext).inflate(R.layout.question_item_open_question, null);
        mEditText = (EditText) editAndButton.findViewById(R.id.editText_test_result);
        // Checks the raw title, not Title, and as a side effect sets mIsOtsTest, which the
        // read-only check below relies on.
        if (isOTSTest(tempOTSTitle)) {
            initOtsTestView(mContext, editAndButton);
        }

        // Requires the hosting activity to be a QuestionActivity here; its isCanModify flag
        // decides whether the field can take focus and be edited.
        QuestionActivity activity = (QuestionActivity) this.mContext;
        if (activity.isCanModify()) {
            mEditText.setFocusable(true);
        } else {
            mEditText.setFocusable(false);
        }

        // The view id is Id with a 0 digit appended, so question 37 gets 370. getValue finds the
        // field with the same rule, so the two must stay in step.
        mEditText.setId(Integer.parseInt(Id + "0"));

        // Test results are shown read-only and may span several lines.
        if (isOtsTest()) {
            mEditText.setSingleLine(false);
            mEditText.setEnabled(false);
        }
        mEditText.setTextAppearance(mContext, R.style.public_question_verify_type);
        mEditText.setText(Value);
        return editAndButton;
    }

    /**
     * Re-encodes the raw title with the platform default charset and decodes it as UTF-8, which
     * leaves it unchanged when the default is UTF-8. It then cuts from the first "[s" to the end
     * of the last "e]". For example, "Speed[s,3,dl,e]" gives parameter "[s,3,dl,e]" and Title
     * "Speed".
     */
    private void confirmQuestionTitle() {
        if (tempOTSTitle != null && !TextUtils.isEmpty(tempOTSTitle)) {
            try {
                tempOTSTitle = new String(tempOTSTitle.getBytes(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isOTSTest(tempOTSTitle)) {
            // Adding 2 to lastIndexOf keeps both characters of "e]" inside the cut substring.
            parameter = tempOTSTitle.substring(tempOTSTitle.indexOf("[s"), tempOTSTitle.lastIndexOf("e]") + 2);
            // replace removes every occurrence of the block, not only the first.
            this.Title = tempOTSTitle.replace(parameter, "");
        }
    }

    /**
     * Switches on the validate code. Each case sets the input type and any focus or click
     * validator on mEditText, then builds the prompt line, or returns null when there is nothing
     * to show.
     */
    @Nullable
    private TextView getValidateTextView() {
        TextView tvNumOrStr = null;
        switch (validate) {
            // Text length check. With both bounds 0 there is neither listener nor prompt.
            case 1:// STRING
                if (min == 0 && max == 0) {
                    break;
                }
                // Runs on both focus gain and loss because hasFocus is ignored. For example, with
                // min 2 and max 5, "abcdef" has length 6, so it triggers the toast and the field
                // is cleared.
                mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText temp = (EditText) v;
                        if (temp.getText().length() > 0) {
                            if (temp.getText().toString().length() < min
                                    || temp.getText().toString().length() > max) {
                                getToast(1, mContext, min, max);
                                temp.setText("");
                            }
                        }
                    }
                });
                String validateStr = mContext.getString(R.string.validate_string);
                String validateLength = mContext.getString(R.string.validate_length);
                tvNumOrStr = showValidatePrompt(mContext, validateStr, validateLength, min, max);
                break;
            // Integer answer. The digit-only input type and the 8-character filter are applied
            // even without bounds.
            case 2:// Number
                mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (min != 0 || max != 0) {

                    mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {


                            EditText temp = (EditText) v;
                            if (temp.getText().toString().length() > 0) {
                                // Under the digit-only type and 8-character filter the largest
                                // entry is 99999999, which fits in an int, so parseInt cannot
                                // overflow here.
                                if (Integer.parseInt(temp.getText().toString()) < min
                                        || Integer.parseInt(temp.getText().toString()) > max) {
                                    getToast(2, mContext, min, max);
                                    temp.setText("");
                                }
                            }
                        }
                    });


                }
                // Eight digits keep any typed value below Integer.MAX_VALUE.
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});// 最多允许输入8位
                String validateNum = mContext.getString(R.string.validate_number);
                String validateBS = mContext.getString(R.string.validate_big_and_small);
                tvNumOrStr = showValidatePrompt(mContext, validateNum, validateBS, min, max);
                break;
            // Codes 3 to 7 only change the keyboard type and show a prompt; no content check is
            // installed here, and the range appears in the prompt whenever either bound is
            // non-zero.
            case 3:// Phone
                // 只允许输入数字
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                String validateBS3 = mContext.getString(R.string.validate_big_and_small);
                String validatePhone = mContext.getString(R.string.validate_phone);
                tvNumOrStr = showValidatePrompt(mContext, validatePhone, validateBS3, min, max);
                break;
            case 4:// Email
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                String validateBS4 = mContext.getString(R.string.validate_big_and_small);
                String validateEmail = mContext.getString(R.string.validate_email);
                tvNumOrStr = showValidatePrompt(mContext, validateEmail, validateBS4, min, max);
                break;
            case 5:// URL
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
                String validateBS5 = mContext.getString(R.string.validate_big_and_small);
                String validateURL = mContext.getString(R.string.validate_url);
                tvNumOrStr = showValidatePrompt(mContext, validateURL, validateBS5, min, max);
                break;
            case 6:// IdCard
                mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                String validateBS6 = mContext.getString(R.string.validate_big_and_small);
                String validateIdCard = mContext.getString(R.string.validate_id_card);
                tvNumOrStr = showValidatePrompt(mContext, validateIdCard, validateBS6, min, max);
                break;
            case 7:// PostCode
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
                String validateBS7 = mContext.getString(R.string.validate_big_and_small);
                String validatePostCode = mContext.getString(R.string.validate_post_code);
                tvNumOrStr = showValidatePrompt(mContext, validatePostCode, validateBS7, min, max);
                break;
            // Turning off focus means a tap opens the date dialog instead of the keyboard, so the
            // text can only come from the picker or be cleared.
            case 8:// Date
                mEditText.setFocusable(false);
                mEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setTitle(mContext.getString(R.string.select_date));

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        View textEntryView = inflater.inflate(R.layout.view_date_picker, null);
                        final DatePicker dp = (DatePicker) textEntryView.findViewById(R.id.datePicker1);
                        dialog.setView(textEntryView);
                        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int year = dp.getYear();
                                // DatePicker months start at 0, so 1 is added. Month 2 and day 5
                                // become "-03-05" after zero padding.
                                int month = dp.getMonth() + 1;
                                int day = dp.getDayOfMonth();
                                mEditText.setText(year + "-" + (month < 10 ? ("0" + month) : month) + "-"
                                        + (day < 10 ? ("0" + day) : day));
                            }
                        });

                        // The negative button clears the answer rather than only closing the
                        // dialog.
                        dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mEditText.setText("");
                            }
                        });
                        dialog.create().show();
                    }
                });
                break;
            // Decimal answer. With both bounds 0 the keyboard type is the only change and no
            // prompt is returned.
            case 9:// Float
                mEditText.setInputType(
                        InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER
                );
                if (min == 0 && max == 0) {
                    break;
                }
                mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText temp = (EditText) v;
                        if (temp.getText().length() > 0) {
                            try {
                                if (Float.parseFloat((temp.getText().toString())) < min
                                        || Float.parseFloat((temp.getText().toString())) > max) {
                                    getToast(2, mContext, min, max);
                                    temp.setText("");
                                }
                            } catch (Exception ex) {
                                temp.setText("");
                                getToast(2, mContext, min, max);
                                ex.printStackTrace();
                            }
                        }
                    }
                });
                String validateBS9 = mContext.getString(R.string.validate_big_and_small);
                // An empty type label makes the prompt show only the range part.
                tvNumOrStr = showValidatePrompt(mContext, "", validateBS9, min, max);
                break;
            // Chinese-only text. The listener is installed even without bounds; the length is
            // checked only when either bound is positive.
            case 11:// CNString
                mEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText temp = (EditText) v;
                        if (temp.getText().length() > 0) {
                            // Tools.IsRegex judges the text against a CJK unified ideograph range;
                            // text that fails is cleared with a dedicated toast before any length
                            // check.
                            boolean isChinese = Tools.IsRegex("[\u4e00-\u9fa5]+",
                                    new String(temp.getText().toString().getBytes()));
                            if (!isChinese) {
                                SystemInfo.Toast(mContext, mContext
                                        .getString(R.string.validate_check_input_correct_chinese_please));
                                temp.setText("");
                            } else {
                                if (min > 0 || max > 0) {
                                    if (temp.getText().toString().length() < min
                                            || temp.getText().toString().length() > max) {
                                        getToast(3, mContext, min, max);
                                        temp.setText("");
                                    }
                                }
                            }
                        }
                    }
                });
                String validateStr1 = mContext.getString(R.string.validate_string_cn);
                String validateLength1 = mContext.getString(R.string.validate_length);

                tvNumOrStr = showValidatePrompt(mContext, validateStr1, validateLength1, min, max);
                break;
            // Time-only answer written as "HH:mm".
            case 12:// 时间
                mEditText.setFocusable(false);
                mEditText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setTitle(mContext.getString(R.string.select_time));

                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        View textEntryView = inflater.inflate(R.layout.view_time_picker, null);
                        final TimePicker tp = (TimePicker) textEntryView.findViewById(R.id.timePicker1);
                        // The picker shows a 12-hour view, but getCurrentHour returns 0 to 23, so
                        // 3:07 PM is written as "15:07".
                        tp.setIs24HourView(false);
                        dialog.setView(textEntryView);
                        dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int hour = tp.getCurrentHour();
                                int minute = tp.getCurrentMinute();
                                mEditText.setText(
                                        (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute));
                            }
                        });
                        dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mEditText.setText("");
                            }
                        });
                        dialog.create().show();
                    }
                });
                break;
            // Codes 13 and 14 behave the same: a phone keyboard and a prompt without a range,
            // because both bounds are passed as null.
            case 13: // 电话号码
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                String validateBS15 = "";
                String validatePhone1 = mContext.getString(R.string.input_correct_phone_number);
                tvNumOrStr = showValidatePromptNew(mContext, validatePhone1, validateBS15, null, null);
                break;
            case 14:
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
                String validateBS16 = "";
                String validatePhone2 = mContext.getString(R.string.input_correct_phone_number);
                tvNumOrStr = showValidatePromptNew(mContext, validatePhone2, validateBS16, null, null);
                break;
            // Date plus time through one dialog; see DateTimePickerListener.
            case 16: // 日期和时间
                mEditText.setFocusable(false);
                mEditText.setOnClickListener(new DateTimePickerListener());
                break;
            // Wheel picker from the pickerview library. setType shows only hour, minute and
            // second, and the result is written as "HH:mm:ss".
            case 17:// 测试时间
                mEditText.setFocusable(false);
                mEditText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TimePickerView pvTime = new TimePickerView.Builder(mContext, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {//选中事件回调
                                mEditText.setText(getTime(date));
                            }

                            // This local helper hides the outer getTime, which uses a different
                            // full date-time pattern.
                            public String getTime(Date date) {
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                                return format.format(date);
                            }
                        })
                                .setType(new boolean[]{false, false, false, true, true, true})// 只显示时分秒
                                .setCancelText("取消")//取消按钮文字
                                .setSubmitText("确定")//确认按钮文字
                                .setContentSize(18)//滚轮文字大小
                                .setTitleSize(20)//标题文字大小
                                .setTitleText("设置时间")//标题文字
                                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                                .isCyclic(true)//是否循环滚动
                                .setTitleColor(Color.BLACK)//标题文字颜色
                                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                                .setLabel("年", "月", "日", "时", "分", "秒")
                                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                                .isDialog(true)//是否显示为对话框样式
                                .build();
                        pvTime.show();
                    }
                });
                break;
            default:
                break;
        }
        return tvNumOrStr;
    }

    /**
     * Needs parameter from confirmQuestionTitle with at least three comma-separated fields; index
     * 1 becomes mTestType and index 2 the description. It then picks the start view or the result
     * view depending on whether an answer already exists.
     */
    private void initOtsTestView(Activity mContext, View editAndButton) {
        String[] s = parameter.split(",");
        mTestType = s[1];
        mTestTypeDescription = s[2];
        mViewTestButton = editAndButton.findViewById(R.id.layout_start_test);
        mBtnStartTest = (TextView) editAndButton.findViewById(R.id.button_start_test);
        mBtnRetry = (TextView) editAndButton.findViewById(R.id.textView_retry);

        mViewTestComplete = editAndButton.findViewById(R.id.textView_test_complete);


        // One-key and both regional kinds share one label, and the voice kind has its own. Other
        // kinds keep the label from the layout.
        if (TEST_TYPE_ONE_KEY_TEST.equals(mTestType) || TEST_TYPE_4G_TEST_FOR_SHAAN_XI.equals(mTestType)
                || TEST_TYPE_4G_TEST_FOR_SHANG_HAI.equals(mTestType)) {
            mBtnStartTest.setText(R.string.button_one_key_test);


        } else if (TEST_TYPE_VOLTE_TEST.equals(mTestType)) {
            mBtnStartTest.setText(R.string.button_volte_test);
        }

        // With no answer the start button replaces the field. The automatic-location kind also
        // starts locating at once, without waiting for a tap.
        if (TextUtils.isEmpty(Value)) {
            mViewTestButton.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);

            if (TEST_TYPE_LOCATION_ADDRESS_AUTO.equals(mTestType)) {
                startLocating();
            }

        } else {
            mViewTestButton.setVisibility(View.GONE);
            // File-based kinds show a completion marker instead of the long parsed text (the text
            // stays visible in debug builds). Other kinds show the stored answer itself.
            if (TEST_TYPE_VIDEO.equals(mTestType) || TEST_TYPE_DOWNLOAD_FINE.equals(mTestType)
                    || TEST_TYPE_UPLOAD_FINE.equals(mTestType) || TEST_TYPE_WEB_SCAN.equals(mTestType)) {
                showTestCompleteView();
            } else {
                mEditText.setVisibility(View.VISIBLE);
            }
        }

        // Start and retry share one lazily created listener, so both run the same dispatch by
        // mTestType.
        mBtnStartTest.setOnClickListener(getOnStartTestClickListener());
        mBtnRetry.setOnClickListener(getOnStartTestClickListener());
    }

    /**
     * 判断是否要出OTS测试的按钮的
     *
     * @param tempTitle
     * @return
     */
    private boolean isOTSTest(String tempTitle) {
        if (!TextUtils.isEmpty(tempTitle)) {
            // True when "[s" occurs anywhere and "e]" occurs anywhere. For an empty title it
            // returns false and leaves the cached flag unchanged.
            mIsOtsTest = tempTitle.contains("[s") && (tempTitle.lastIndexOf("e]") != -1);
            return mIsOtsTest;
        }
        return false;
    }

    /**
     * Returns the flag cached by the last isOTSTest(String) call; it does not look at the title
     * again.
     */
    private boolean isOtsTest() {
        return mIsOtsTest;
    }

    /**
     * Reads the answer back from the field with id Id plus a trailing 0. Any failure, such as no
     * view with that id, sets Value to an empty string.
     */
    @Override
    public void getValue(Activity mContext) {
        try {
            TextView tv = (TextView) mContext.findViewById(Integer.parseInt(Id + "0"));
            this.Value = tv.getText().toString();
        } catch (Exception e) {
            this.Value = "";
            e.printStackTrace();
        }

    }

    /**
     * The answer is stored under QTag + "_Num" for number questions and QTag + "_QOpen" for all
     * others. Null, empty and "-1" all count as no answer, so Value stays empty and isHavaValue is
     * not set.
     */
    @Override
    public void setValue(Map<String, String> results) {
        this.Value = "";
        String qValue;
        if (this._validateType == ValidateType.Number) {
            qValue = results.get(this.QTag + "_Num");
        } else {
            qValue = results.get(this.QTag + "_QOpen");
        }
        if (qValue != null && !"".equals(qValue) && !qValue.equals("-1")) {
            this.Value = qValue;
            this.isHavaValue = true;
        }
        super.setValue(results);
    }

    /**
     * Used by clone, which fills only the common fields.
     */
    public OpenQuestion() {
        super();
    }

    /**
     * "max", "min" and "validate" must be present and hold integers, otherwise Integer.parseInt
     * throws. The two flag attributes are true only for a case-insensitive "true" and default to
     * false when absent.
     */
    public OpenQuestion(Map<String, String> attr) {
        super(attr);
        max = Integer.parseInt(attr.get("max"));
        min = Integer.parseInt(attr.get("min"));
        isMultiRow = attr.get("ismultirow") != null ? attr.get("ismultirow").toLowerCase().trim().equals("true")
                : false;
        mIsSingleShow = attr.get("issingleshow") != null
                && attr.get("issingleshow").toLowerCase().trim().equals("true");

        validate = Integer.parseInt(attr.get("validate"));

        // Codes 3, 13 and 14 all map to Phone. Codes with no case, such as 10 or 15, leave
        // whatever _validateType the base class set.
        switch (validate) {
            case 1:
                this._validateType = ValidateType.Default;
                break;
            case 2:
                this._validateType = ValidateType.Number;
                break;
            case 3:
                this._validateType = ValidateType.Phone;
                break;
            case 4:
                this._validateType = ValidateType.Email;
                break;
            case 5:
                this._validateType = ValidateType.URL;
                break;
            case 6:
                this._validateType = ValidateType.IdCard;
                break;
            case 7:
                this._validateType = ValidateType.PostCode;
                break;
            case 8:
                this._validateType = ValidateType.Date;
                break;
            case 9:
                this._validateType = ValidateType.Float;
                break;
            case 11:
                this._validateType = ValidateType.CnStr;
                break;
            case 12:
                this._validateType = ValidateType.Time;
                break;

            case 13:
                this._validateType = ValidateType.Phone;
                break;
            case 14:
                this._validateType = ValidateType.Phone;
                break;
            case 16:
                this._validateType = ValidateType.DateTime;
                break;

        }
    }

    /**
     * Copies only the common display and script fields. Validation code, bounds, Value, Id and
     * QTag stay at their defaults, and Options is shared by reference.
     */
    @Override
    protected BaseQuestion clone() throws CloneNotSupportedException {
        OpenQuestion q = new OpenQuestion();
        q.Type = this.Type;
        q.Title = this.Title;
        q.IsMust = this.IsMust;
        q.IsRandom = this.IsRandom;
        q.IsShow = this.IsShow;
        q.OScript = OScript;
        q.QScript = QScript;
        q.JScript = JScript;
        q.Options = this.Options;
        return q;
    }

    /**
     * Produces a bracketed column name and a quoted value, each with a trailing comma, for a
     * column list. Quotes and commas are removed from the answer so they cannot split the list.
     * For QTag Q3 and the answer a,b'c, Field is "[Q3_QOpen]," and Value becomes "'abc',".
     */
    @Override
    public void getInsertResultSql() {
        super.getInsertResultSql();
        if (this._validateType == ValidateType.Number) {
            Field = "[" + this.QTag + "_Num],";
        } else {
            Field = "[" + this.QTag + "_QOpen],";
        }
        // This replaces Value itself; showQuestion strips the quotes and commas again if the
        // question is shown later.
        Value = "'" + Value.replace("'", "").replace(",", "") + "',";
    }

    /**
     * Same column rule as getInsertResultSql, but it writes MonitorValue, leaves Value unchanged
     * and does not call the base method.
     */
    @Override
    public void getMonitorInsertResultSql() {
        if (this._validateType == ValidateType.Number) {
            Field = "[" + this.QTag + "_Num],";
        } else {
            Field = "[" + this.QTag + "_QOpen],";
        }
        MonitorValue = "'" + Value.replace("'", "").replace(",", "") + "',";
    }

    @Override
    public int getMin() {
        return min;
    }

    @Override
    public int getMax() {
        return max;
    }

    private boolean isMultiRow = false;
    private boolean mIsSingleShow = false;

    /**
     * Builds text only for ids 1, 2 and 3; any other id shows no toast.
     */
    void getToast(int id, Activity mActivity, int min, int max) {
        // The shared range text is must_in + "min-max" + must_between, so min 2 and max 10 give
        // must_in + "2-10" + must_between. Ids 1 and 3 describe a length and id 2 a number; id 3
        // joins with a full-width comma.
        String prompt = "";
        prompt = mActivity.getString(R.string.must_in) + min + "-" + max + mActivity.getString(R.string.must_between);
        switch (id) {
            case 1:
                String validateStr = mActivity.getString(R.string.validate_string);
                String validateLength = mActivity.getString(R.string.validate_length);
                SystemInfo.Toast(mActivity, validateStr + "," + validateLength + prompt);
                break;

            case 2:
                String validateNum = mActivity.getString(R.string.validate_number);
                String validateBS = mActivity.getString(R.string.validate_big_and_small);
                SystemInfo.Toast(mActivity, validateNum + "," + validateBS + prompt);
                break;

            case 3:
                String validateStr1 = mActivity.getString(R.string.validate_string);
                String validateLength1 = mActivity.getString(R.string.validate_length);
                String validateStrCn = mActivity.getString(R.string.validate_string_cn);
                SystemInfo.Toast(mActivity, validateStrCn + validateStr1 + "，" + validateLength1 + prompt);
                break;

            default:

                break;
        }
    }

    /**
     * The Integer bounds are unboxed for the zero test. With both at 0 only the type label is
     * shown in parentheses; otherwise the item label and range follow it, as in "(" + type + item
     * + must_in + "1-99" + must_between + ")".
     */
    public TextView showValidatePrompt(Activity act, String validateType, String validateItem, Integer minNum,
                                       Integer maxNum) {
        TextView myView = new TextView(act);
        myView.setBackgroundDrawable(null);

        String prompt = "";
        String prompt1 = "";
        prompt = validateType;
        prompt1 = validateItem + act.getString(R.string.must_in) + (minNum) + "-" + (maxNum)
                + act.getString(R.string.must_between);

        if ((minNum == 0) && (maxNum == 0)) {
            myView.setText("(" + prompt + ")");
        } else {
            myView.setText("(" + prompt + prompt1 + ")");
        }

        myView.setTextColor(Color.RED);
        myView.setTextAppearance(act, R.style.public_question_verify_type);

        // Padding and the single line keep the prompt as one narrow red row under the editor.
        myView.setPadding(5, 1, 0, 1);
        myView.setSingleLine(true);
        return myView;
    }

    /**
     * minNum 和 maxNum 都为 null 时表示不进行规制
     */
    public TextView showValidatePromptNew(Activity act, String validateType, String validateitem, String minNum,
                                          String maxNum) {
        TextView myView = new TextView(act);
        myView.setBackgroundDrawable(null);

        String prompt = "";
        String prompt1 = "";
        prompt = validateType;
        prompt1 = validateitem + act.getString(R.string.must_in) + (minNum) + "-" + (maxNum)
                + act.getString(R.string.must_between);

        if ((minNum == null) && (maxNum == null)) {
            myView.setText("(" + prompt + ")");
        } else {
            myView.setText("(" + prompt + prompt1 + ")");
        }

        myView.setTextColor(Color.RED);
        myView.setTextAppearance(act, R.style.public_question_verify_type);

        myView.setPadding(5, 1, 0, 1);
        myView.setSingleLine(true);
        return myView;
    }

    /**
     * 此处为获取从cvs文件中获取的内容
     *
     * @return
     */
    private String getResultFromCSV(String tcsvPath, String zipFielName) {
        String result = parseCsv(tcsvPath);
        if (result.length() > 0) {
            result += mContext.getString(R.string.see_detail_in);
            result += zipFielName;
        }
        return result;
    }

    /**
     * Only the download, upload, web-scan and video kinds have a parser; every other kind returns
     * an empty string, which setTestResult treats as a failure.
     */
    private String parseCsv(String filePath) {
        String result;
        if (TEST_TYPE_DOWNLOAD_FINE.equals(mTestType)) {// 下载测试
            result = CvsParser.parseDownloadTestCsv(filePath);
        } else if (TEST_TYPE_UPLOAD_FINE.equals(mTestType)) {// 上传测试
            result = CvsParser.parseUploadTestCsv(filePath);
        } else if (TEST_TYPE_WEB_SCAN.equals(mTestType)) {// web浏览
            result = CvsParser.parseWebScanCsv(filePath);
        } else if (TEST_TYPE_VIDEO.equals(mTestType)) {// 视频测试
            result = CvsParser.parseVideoTestCsv(filePath);
        } else {
            result = "";
        }
        return result;
    }

    /*
     * @description:获取日期的字符串
     */
    public String getDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        String nowTime = sDateFormat.format(new Date());
        return nowTime;
    }

    /**
     * @Description:获取日期时间的字符串
     */
    public String getTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS");
        String nowTime = sDateFormat.format(new Date());
        return nowTime;
    }

    /**
     * @Description:获取当前时间毫秒数的字符串
     */
    public String getDateDetails() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String nowTime = sDateFormat.format(new Date());
        String str = "";

        try {
            Date date = sDateFormat.parse(nowTime);
            long time = date.getTime();
            str = String.valueOf(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return str;
    }

    /*
     * @Description:根据ots类型获取测试码
     */
    private int getTestCode(String type) {
        int testCode = 0;
        if (TEST_TYPE_WEB_SCAN.equals(type)) {
            testCode = 9997;

        } else if (TEST_TYPE_UPLOAD_FINE.equals(type)) {
            testCode = 9998;

        } else if (TEST_TYPE_DOWNLOAD_FINE.equals(type)) {
            testCode = 9999;

        } else if (TEST_TYPE_DEVICE_INFO.equals(type)) {
            testCode = 9995;

        } else if (TEST_TYPE_NET_INFO.equals(type)) {
            testCode = 9994;

        } else if (TEST_TYPE_VIDEO.equals(type)) {
            testCode = 9996;

        } else if (TEST_TYPE_PHONE_INFORMATION.equals(type)) {
            testCode = 9993;

        }
        return testCode;
    }

    /*
     * OTS 的数据已经从CVS本地文件中读取
     * */
    private void setTestResult(String csvPath, String zipFielName) {
        try {
            String csvText = getResultFromCSV(csvPath, zipFielName);
            if (FILE_PARSE_FAILED.equals(csvText) || (TextUtils.isEmpty(csvText))) {
                String errorMsg = mContext.getString(R.string.toast_get_data_incorrect_try_later);
                Message msg = Message.obtain(mOTSHandler, GET_CSV_IS_EMPTY_FAILED, errorMsg);
                mOTSHandler.sendMessage(msg);
            } else if (FILE_NOT_FOUND.equals(csvText)) {
                String errorMsg = mContext.getString(R.string.toast_you_have_no_data_press_start_test);
                Message msg = Message.obtain(mOTSHandler, GET_CSV_IS_EMPTY_FAILED, errorMsg);
                mOTSHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain(mOTSHandler, GET_CSV_TEST_SUCCESS, csvText);
                mOTSHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File zipFile(String targetFilePath) {

        String projectCode = QuestionActivity.getCurrentProjectCode();
        String userId = DaTiBaApplication.getUserInfo().getUserId();
        File fp = new File(DTBConstants.UPLOAD_ZIP_DIRECTORY);
        if (!fp.exists()) {
            fp.mkdir();
        }

        // The millisecond stamp from getDateDetails keeps names distinct between successive tests
        // of the same kind by the same user.
        String zippedFilePath = DTBConstants.UPLOAD_ZIP_DIRECTORY + projectCode + AT + userId + AT + mTestTypeDescription + "_" + getDateDetails() + ".zip";
        try {
            RarUtils.zipFolder(targetFilePath, zippedFilePath);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(zippedFilePath);
        if (!file.exists()) {
            file = null;
        }
        return file;
    }

    /**
     * Hands the archive to the task engine with the setOTS.action endpoint; a null file is only
     * logged.
     */
    private void uploadZipFile(File zipFile) {
        if (zipFile == null) {
            LogTracer.printLogLevelDebug(TAG, "uploadZipFile, zipFile is null!");
        } else {
            String fileName = zipFile.getName();
            String filePath = zipFile.getAbsolutePath();
            String url = SerUrlS.SERVER_URL5 + "setOTS.action";
            DTBTaskEngine.getInstance().doUploadZipFile(fileName, filePath, url);
        }
    }

    /**
     * Debug builds keep the raw result text visible; release builds hide it behind the completion
     * marker.
     */
    private void showTestCompleteView() {
        if (DaTiBaApplication.IS_DEBUG) {
            mEditText.setVisibility(View.VISIBLE);
        } else {
            mViewTestComplete.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the test views to their start state, with the start button shown and the field,
     * completion marker and retry hidden.
     */
    private void showReadyForTestingView() {
        mViewTestComplete.setVisibility(View.GONE);
        mEditText.setVisibility(View.GONE);
        mViewTestButton.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.GONE);
    }

    /*
     * @Description:ots测试失败埋点
     */
    private void notifyTestFailed() {
        switch (mTestType) {
            case TEST_TYPE_DOWNLOAD_FINE:
                MATrackHelper.onOtsTestDownloadFileFailed(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileFailed(mContext);
                break;
            case TEST_TYPE_UPLOAD_FINE:
                MATrackHelper.onOtsTestUploadFileFailed(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileFailed(mContext);
                break;
            case TEST_TYPE_WEB_SCAN:
                MATrackHelper.onOtsTestWebScanFailed(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanFailed(mContext);
                break;

            default:
                break;
        }
    }
    

    
    /*
     * @Description:ots测试成功埋点
     */
    private void notifyTestSuccess() {
        switch (mTestType) {
            case TEST_TYPE_DOWNLOAD_FINE:
                MATrackHelper.onOtsTestDownloadFileSuccess(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileSuccess(mContext);
                break;
            case TEST_TYPE_UPLOAD_FINE:
                MATrackHelper.onOtsTestUploadFileSuccess(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileSuccess(mContext);
                break;
            case TEST_TYPE_WEB_SCAN:
                MATrackHelper.onOtsTestWebScanSuccess(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanSuccess(mContext);

                break;

            default:
                break;
        }}

    
    /*
     * @Description:ots测试开始埋点
     */
    private void notifyTestStart() {
        switch (mTestType) {
            case TEST_TYPE_DOWNLOAD_FINE:
                MATrackHelper.onOtsTestDownloadFileStart(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileStart(mContext);
                break;
            case TEST_TYPE_UPLOAD_FINE:
                MATrackHelper.onOtsTestUploadFileStart(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileStart(mContext);
                break;
            case TEST_TYPE_WEB_SCAN:
                MATrackHelper.onOtsTestWebScanStart(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanStart(mContext);
                break;

            default:
                break;
        }
    }

    
    /*
     * @Description:ots测试结束埋点
     */
    private void notifyTestEnd() {
        switch (mTestType) {
            case TEST_TYPE_DOWNLOAD_FINE:
                MATrackHelper.onOtsTestDownloadFileEnd(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestDownloadFileEnd(mContext);
                break;
            case TEST_TYPE_UPLOAD_FINE:
                MATrackHelper.onOtsTestUploadFileEnd(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestUploadFileEnd(mContext);
                break;
            case TEST_TYPE_WEB_SCAN:
                MATrackHelper.onOtsTestWebScanEnd(mContext);
                BaiduDataStatisticsHelper.getInstance(mContext).onOtsTestWebScanEnd(mContext);

                break;

            default:
                break;
        }
    }

    /**
     * Created with the no-argument constructor during the button click, so it runs messages on the
     * UI thread. Success writes the text into both the field and Value, so a later getValue or
     * submit sees it; failure toasts and resets the view for a new attempt.
     */
    private class OTSHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CSV_TEST_SUCCESS:
                    String str = (String) msg.obj;
                    mEditText.setText(str);
                    Value = str;
                    showTestCompleteView();
                    break;
                case GET_CSV_IS_EMPTY_FAILED:
                    String errorMsg = (String) msg.obj;
                    SystemInfo.Toast(mContext, errorMsg);
                    showReadyForTestingView();
                    break;
            }
        }
    }

    /**
     * 选择日期和时间
     */
    private class DateTimePickerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
            dialog.setTitle(mContext.getString(R.string.select_date_and_time));
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View textEntryView = inflater.inflate(R.layout.view_date_time, null);
            final TimePicker tp = (TimePicker) textEntryView.findViewById(R.id.timePicker1);
            final DatePicker dp = (DatePicker) textEntryView.findViewById(R.id.datePicker1);
            tp.setIs24HourView(false);
            dialog.setView(textEntryView);
            dialog.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int year = dp.getYear();
                    int month = dp.getMonth() + 1;
                    int day = dp.getDayOfMonth();
                    int hour = tp.getCurrentHour();
                    int minute = tp.getCurrentMinute();
                    mEditText.setText(year + "-" + (month < 10 ? ("0" + month) : month) + "-"
                            + (day < 10 ? ("0" + day) : day) + " "
                            + (hour < 10 ? ("0" + hour) : hour) + ":"
                            + (minute < 10 ? ("0" + minute) : minute));
                }
            });
            dialog.setNegativeButton(R.string.dialog_button_clear, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEditText.setText("");
                }
            });
            dialog.create().show();
        }
    }

    /**
     * Engine callbacks for this question. Because mOTSHelper is static, it reports only to the
     * listener of the question that most recently started a single test.
     */
    private OTSHelper.OTSTestListener mListener = new OTSHelper.OTSTestListener() {
        // here is callback to notify current state of the test engine
        private static final String TARGET_SIGN = ".summary.";


        @Override
        public void onInitSuccess() {
            LogTracer.printLogLevelDebug(TAG, "onInitSuccess");
            if (!TEST_TYPE_PHONE_INFORMATION.equals(mTestType) && !TEST_TYPE_NET_INFO.equals(mTestType)) {
                dismissProgressDialog();
            }
            int testCode = getTestCode(mTestType);
            mOTSHelper.startTest(mContext, testCode);
        }

        @Override
        public void onTestSucceed(String... reportPaths) {
            LogTracer.printLogLevelRelease(TAG, "onTestSucceed");
            String filePath;

            for(String filePathStr : reportPaths) {
                filePath = filePathStr;
                LogTracer.printLogLevelRelease(TAG, "reportPaths = " + filePath);
                if (TEST_TYPE_WEB_SCAN.equals(mTestType) || TEST_TYPE_UPLOAD_FINE.equals(mTestType)
                        || TEST_TYPE_VIDEO.equals(mTestType) || TEST_TYPE_DOWNLOAD_FINE.equals(mTestType)) {
                    if (filePath.contains(TARGET_SIGN)) {
                        String targetFilePath = filePath;
                        File zipFile = zipFile(targetFilePath);
                        if (zipFile != null && zipFile.exists()) {
                            setTestResult(targetFilePath, zipFile.getName());
                            uploadZipFile(zipFile);
                        } else {
                            LogTracer.printLogLevelCritical(TAG, "onTestSucceed get null zipped file!");
                        }
                        break;
                    }
                } else if (TEST_TYPE_NET_INFO.equals(mTestType) || TEST_TYPE_DEVICE_INFO.equals(mTestType) || TEST_TYPE_PHONE_INFORMATION.equals(mTestType)) {
                    mEditText.setText(filePath);
                    Value = filePath;
                    dismissProgressDialog();

                    break;
                }
            }

            notifyTestSuccess();
            notifyTestEnd();
        }

        @Override
        public void onTestFailed(String errorMsg) {
            LogTracer.printLogLevelRelease(TAG, "onTestFailed");
            dismissProgressDialog();
            SystemInfo.Toast(mContext, errorMsg);
            mViewTestButton.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mViewTestComplete.setVisibility(View.GONE);
            notifyTestFailed();
            notifyTestEnd();
        }

        @Override
        public void onTestInterrupted() {
            mViewTestButton.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mViewTestComplete.setVisibility(View.GONE);
        }
    };

    /**
     * Kept in a field so removeOnLocationReceiveListener receives the same object that was added.
     */
    private QuestionActivity.OnReceiveLocationListener mOnReceiveLocationListener;

    private OnStartTestClickListener mOnStartTestClickListener;
    /**
     * The first automatic locate runs quietly after a short delay. Later attempts, such as
     * retries, show a progress dialog first.
     */
    private boolean mIsFirstTimeAutoLocating = true;

    /**
     * Creates the listener on first use and hands back the same instance after that.
     */
    private OnStartTestClickListener getOnStartTestClickListener() {
        if (mOnStartTestClickListener == null) {
            mOnStartTestClickListener = new OnStartTestClickListener();
        }

        return mOnStartTestClickListener;
    }

    /**
     * When hosted by QuestionActivity, this question is registered with the activity and its
     * current address and coordinates are passed on; otherwise an empty address and 0.0
     * coordinates are used. The screen is opened for a result.
     */
    private void processVolteTestPressed() {
        LogTracer.printLogLevelDebug(TAG, "processVolteTestPressed!");
        Intent intent;

        if (mContext instanceof QuestionActivity) {
            QuestionActivity activity = (QuestionActivity) mContext;
            activity.registerOpenQuestion(this);
            intent = MosTestActivity.generateIntent(mContext, activity.getLocationAddress(),
                    activity.getLongitude(), activity.getLatitude(), QTag);

        } else {
            intent = MosTestActivity.generateIntent(mContext, "", 0.0, 0.0, QTag);
        }

        mContext.startActivityForResult(intent, 5465);
    }

    /**
     * The test kind and QTag are passed in the intent, so one screen serves the one-key kind, both
     * regional kinds and the Wi-Fi kind.
     */
    private void processOneKeyTestPressed() {
        LogTracer.printLogLevelDebug(TAG, "processOneKeyTestPressed!");
        if (mContext instanceof QuestionActivity) {
            QuestionActivity activity = (QuestionActivity) mContext;
            activity.registerOpenQuestion(this);
        }

        Intent intent = OneKeyTestActivity.generateIntent(mContext, mTestType, QTag);
        mContext.startActivityForResult(intent, 5463);
    }

    /**
     * Same registration as the one-key path, but it opens the on-demand test screen with its own
     * request code.
     */
    private void processOneDemandTestPressed() {
        LogTracer.printLogLevelDebug(TAG, "processOneKeyTestWithLiveVideoPressed!");
        if (mContext instanceof QuestionActivity) {
            QuestionActivity activity = (QuestionActivity) mContext;
            activity.registerOpenQuestion(this);
        }

        Intent intent = OneKeyTestOnDemandActivity.generateIntent(mContext, mTestType, QTag);
        mContext.startActivityForResult(intent, 5466);
    }

    /**
     * Shows a cancellable progress dialog, switches to the result field, creates the result
     * handler, and starts the engine after a 500 ms delay on that handler. The engine's
     * onInitSuccess then starts the actual test.
     */
    private void processSingleOtsTestPressed() {
        mProgressDialog = DialogManager.showProgressDialog(mContext, R.string.dialog_progress_loading_wait_please);
        mProgressDialog.setCancelable(true);
        // If the dialog is cancelled before any result has arrived, the start button comes back; a
        // result already shown is kept.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // 如果进度框消失时，没有测试结果，就重置到初始界面
                if (mEditText != null && TextUtils.isEmpty(mEditText.getText())) {
                    mEditText.setVisibility(View.GONE);
                    mViewTestButton.setVisibility(View.VISIBLE);
                }
            }
        });


        mBtnRetry.setVisibility(View.GONE);
        // A new handler is made on each press; setTestResult posts to whichever one was created
        // last.
        mOTSHandler = new OTSHandler();
        mViewTestButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);


        mOTSHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mOTSHelper = OTSHelper.getInstance(mContext);
                mOTSHelper.setOTSListener(mListener);
                mOTSHelper.initSDK();
            }
        }, 500);


        notifyTestStart();

    }

    /**
     * Sends each tap to the action for mTestType. Kinds with no dedicated branch, such as web
     * scan, upload, download, device info, network info, video and phone information, fall through
     * to the engine-based single test.
     */
    private class OnStartTestClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (TEST_TYPE_LOCATION_ADDRESS.equals(mTestType) || TEST_TYPE_LOCATION_ADDRESS_AUTO.equals(mTestType)) {
                processLocationPressed();
            } else if (TEST_TYPE_ONE_KEY_TEST.equals(mTestType)
                    || TEST_TYPE_4G_TEST_FOR_SHAAN_XI.equals(mTestType)
                    || TEST_TYPE_4G_TEST_FOR_SHANG_HAI.equals(mTestType)) {
                // One-key and regional kinds are refused while on Wi-Fi, except in debug builds.
                if (!DaTiBaApplication.IS_DEBUG && CommonUtils.isWifi(mContext)) {
                    SystemInfo.Toast(mContext, R.string.toast_one_key_test_rules);
                } else {
                    processOneKeyTestPressed();
                }

            } else if (TEST_TYPE_WIFI_TEST.equals(mTestType)) {
                // The Wi-Fi kind needs Wi-Fi: on 4G it opens the Wi-Fi settings with a hint, when
                // Wi-Fi is connected it runs the one-key screen, and in any other state it does
                // nothing.
                if (NetworkUtils.is4G(mContext)) { // 判断是否是4G网络
                    mContext.startActivity(new Intent(
                            Settings.ACTION_WIFI_SETTINGS));
                    Toast.makeText(mContext, R.string.tost_one_key_test_WiFi,
                            Toast.LENGTH_SHORT).show();

                } else if(NetworkUtils.isWifiConnected(mContext)){
                    processOneKeyTestPressed();
                }
            } else if (TEST_TYPE_DEMAND_TEST.equals(mTestType)) {
                if (!DaTiBaApplication.IS_DEBUG && CommonUtils.isWifi(mContext)) {
                    SystemInfo.Toast(mContext, R.string.toast_one_key_test_rules);
                } else {
                    processOneDemandTestPressed();
                }
            } else if (TEST_TYPE_VOLTE_TEST.equals(mTestType)) {
                processVolteTestPressed();
            }else if (TEST_TYPE_MILLISECOUND.equals(mTestType)) {//获得毫秒数
                mEditText.setText(getTime());
            } else {
                processSingleOtsTestPressed();
            }
        }
    }

    /**
     * Asks the user to turn on GPS first; locating starts only once GPS is already on.
     */
    private void processLocationPressed() {
        if (!CommonUtils.isGpsOpen(mContext)) {
            LogTracer.printLogLevelDebug(TAG, "OnStartTestClickListener, GPS not open!");
//            需要打开gps
            showNeedOpenGpsDialog(mContext);
        } else {
//            开启定位
            startLocating();
        }
    }

    /**
     * Works only inside QuestionActivity. It subscribes for one location result, then asks the
     * activity to start its location client after a delay: 10 ms with no dialog for the first
     * automatic locate, otherwise 1 s behind a progress dialog.
     */
    private void startLocating() {
        if (mContext instanceof QuestionActivity) {
            final QuestionActivity activity = (QuestionActivity) mContext;
            activity.addOnLocationReceiveListener(getOnReceiveLocationListener());
            if (TEST_TYPE_LOCATION_ADDRESS_AUTO.equals(mTestType) && mIsFirstTimeAutoLocating) {
                mIsFirstTimeAutoLocating = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startLocationClient();
                    }
                }, 10);
            } else {
                mProgressDialog = DialogManager.showProgressDialog(mContext, R.string.dialog_progress_locating);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startLocationClient();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Confirm opens the location source settings and falls back to the general settings screen,
     * only logging if that fails too. Cancel puts the GPS-off text in the field as the visible
     * answer and shows retry.
     */
    private void showNeedOpenGpsDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_tips);
        builder.setMessage(R.string.dialog_tips_need_open_gps);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The new-task flag lets the settings screen start even when the context is not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        context.startActivity(intent);
                    } catch (Exception e1) {
                        LogTracer.printException(e1);
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mEditText.setText(R.string.GPS_IS_NOT_OPEN);
                mViewTestButton.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                mBtnRetry.setVisibility(View.VISIBLE);
            }
        });

        builder.create().show();
    }

    /**
     * Built once so the same instance can be added and later removed. When a location arrives it
     * writes the address, unsubscribes and closes any locating dialog; while mEditText is null it
     * does nothing and stays registered.
     */
    private QuestionActivity.OnReceiveLocationListener getOnReceiveLocationListener() {
        if (mOnReceiveLocationListener == null) {
            mOnReceiveLocationListener = new QuestionActivity.OnReceiveLocationListener() {
                @Override
                public void onLocationReceived() {
                    if (mEditText != null) {
                        setAddress();
                        if (mContext instanceof QuestionActivity) {
                            ((QuestionActivity) mContext).removeOnLocationReceiveListener(mOnReceiveLocationListener);
                            dismissProgressDialog();
                        }
                    }
                }
            };
        }

        return mOnReceiveLocationListener;
    }

    /**
     * Closes whichever progress dialog was opened last; the locating and engine flows share this
     * one field.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * An empty address is replaced by a fixed message so the field is never left blank. Retry
     * stays visible for another attempt.
     */
    private void setAddress() {
        String address = ((QuestionActivity) mContext).getLocationAddressWithLocation();
        if (TextUtils.isEmpty(address)) {
            address = "无法获取位置信息";
        }

        mEditText.setText(address);
        mViewTestButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
        mBtnRetry.setVisibility(View.VISIBLE);
    }

    /**
     * Public entry for a result produced elsewhere. It does nothing before the editor exists;
     * otherwise it shows the completion view, which in release builds hides the field even though
     * the text is set.
     */
    public void setTestResult(String result) {
        LogTracer.printLogLevelDebug(TAG, "setTestResult, result = " + result);
        if (mEditText != null) {
            mEditText.setText(result);
            mViewTestButton.setVisibility(View.GONE);
            showTestCompleteView();
        }
    }
}
