/*
 * Checks ExpressionString.If, which turns a condition string into a boolean, and Eval, which works
 * out a sum string into its text result.
 */
package com.example.datiba.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Conditions and sums of the logic scripts, after LogicExpression has put the answers in. */
public class ExpressionStringTest {

    @Test
    public void conditionsFollowPrecedence() {
        assertTrue(ExpressionString.If("3==3"));
        assertFalse(ExpressionString.If("-1==3"));
        // && binds tighter than ||, and a bare number can be an operand.
        assertTrue(ExpressionString.If("2!=1&&1<=1||0"));
        assertFalse(ExpressionString.If("1==1&&!(2>=1)"));
        // A single = compares, like ==.
        assertTrue(ExpressionString.If("40+60=100"));
        // Division is not whole-number: 10/4 is 2.5, which is greater than 2, whereas 2 would not
        // be.
        assertTrue(ExpressionString.If("7%4==3 && 10/4>2"));
    }

    @Test
    public void sumsKeepWholeNumbersWhole() {
        assertEquals("8", ExpressionString.Eval("3+5"));
        // Whole results print as "8", not "8.0".
        assertEquals("2.5", ExpressionString.Eval("(2+3)/2"));
        assertEquals("-4", ExpressionString.Eval("-(1+1)*2"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void textThatIsNoNumberIsRefused() {
        ExpressionString.If("abc==1");
    }
}
