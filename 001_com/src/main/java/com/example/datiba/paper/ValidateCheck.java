/*
 * Checks an open answer against the pattern for its validation type; on failure it returns false
 * and appends a localized message.
 */
package com.example.datiba.paper;

import android.content.Context;

import com.example.datiba.servey.R;
import com.example.datiba.tools.Tools;

/**
 * 开放题答案的格式校验（按ValidateType的正则）
 */
public class ValidateCheck {

    /**
     * 答案符合校验类型时返回true；不符合时返回false，并把提示写入errMsg
     */
    public static boolean RegexpValidate(Context context, ValidateType type, String value, StringBuilder errMsg) {
        String regex;
        int msgId;
        // Date, Time, DateTime and Default fall to the default branch and always pass.
        switch (type) {
            case Number:
                regex = "^-?\\d+$";
                msgId = R.string.validate_number;
                break;
            case Phone:
                // Eleven digits starting with 1.
                regex = "^1\\d{10}$";
                msgId = R.string.validate_phone;
                break;
            case Email:
                regex = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
                msgId = R.string.validate_email;
                break;
            case URL:
                regex = "^(https?://)?[\\w-]+(\\.[\\w-]+)+(:\\d+)?(/\\S*)?$";
                msgId = R.string.validate_url;
                break;
            case IdCard:
                // Either 15 digits, or 17 digits plus a final digit or X in either case.
                regex = "^(\\d{15}|\\d{17}[\\dXx])$";
                msgId = R.string.validate_id_card;
                break;
            case PostCode:
                regex = "^\\d{6}$";
                msgId = R.string.validate_post_code;
                break;
            case Float:
                // Accepts '3' and '3.5' but not '3.' or '.5', and shares the number message with
                // Number.
                regex = "^-?\\d+(\\.\\d+)?$";
                msgId = R.string.validate_number;
                break;
            case CnStr:
                regex = "^[\\u4e00-\\u9fa5]+$";
                msgId = R.string.validate_string_cn;
                break;
            default:
                return true;
        }
        // The trim means surrounding spaces are ignored; a null value fails and gets the message.
        if (value != null && Tools.IsRegex(regex, value.trim())) {
            return true;
        }
        // The message is appended, so the caller's existing text is kept; it is the generic prefix
        // followed by the type-specific part.
        errMsg.append(context.getString(R.string.input_incorrect));
        errMsg.append(context.getString(msgId));
        return false;
    }
}
