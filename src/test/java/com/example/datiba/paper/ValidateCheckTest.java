/*
 * Checks ValidateCheck.RegexpValidate, which tells whether a text fits the given ValidateType's
 * format and, when it does not, appends a message to the StringBuilder passed in.
 */
package com.example.datiba.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** The open questions' format checks and the message a wrong answer gets. */
@RunWith(RobolectricTestRunner.class)
public class ValidateCheckTest {

    @Test
    public void eachTypeRefusesAWrongAnswerWithItsMessage() {
        Context context = RuntimeEnvironment.getApplication();
        // Only this builder is read; later calls get fresh ones, so their messages are not mixed
        // in.
        StringBuilder msg = new StringBuilder();
        assertFalse(ValidateCheck.RegexpValidate(context, ValidateType.Email, "user@", msg));
        assertEquals("输入的内容不正确。请输入电子邮箱地址", msg.toString());
        assertTrue(ValidateCheck.RegexpValidate(context, ValidateType.Email, "user@example.com", new StringBuilder()));
        // An 18-character id card number ending in the check character X is accepted.
        assertTrue(ValidateCheck.RegexpValidate(context, ValidateType.IdCard, "11010519491231002X", new StringBuilder()));
        // A post code one digit short, five instead of six, is refused.
        assertFalse(ValidateCheck.RegexpValidate(context, ValidateType.PostCode, "10008", new StringBuilder()));
        // Two decimal points make the text no Float.
        assertFalse(ValidateCheck.RegexpValidate(context, ValidateType.Float, "1.2.3", new StringBuilder()));
        // CnStr refuses Latin letters.
        assertFalse(ValidateCheck.RegexpValidate(context, ValidateType.CnStr, "abc", new StringBuilder()));
        // Default accepts any text.
        assertTrue(ValidateCheck.RegexpValidate(context, ValidateType.Default, "anything", new StringBuilder()));
    }
}
