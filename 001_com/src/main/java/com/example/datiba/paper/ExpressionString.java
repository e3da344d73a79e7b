/*
 * A recursive-descent evaluator over doubles. Each level calls the next tighter one, so precedence
 * from loosest to tightest is ||, &&, equality, relational, additive, multiplicative, then unary
 * and parentheses. An instance walks the string once with pos, and parseAll rejects anything left
 * over. Both operands of && and || are always parsed, because the cursor has to move past the
 * right side; there is no short-circuiting.
 */
package com.example.datiba.paper;

/**
 * 计算逻辑脚本中已替换为数值的表达式，支持 && || ! == != = < <= > >= + - * / % 和括号。
 * 比较和逻辑运算的结果为1或0；无法解析的表达式抛出IllegalArgumentException。
 */
public class ExpressionString {

    private final String exp;
    /**
     * pos is never reset, so an instance can be used only once. This is why If and Eval create a
     * new one on each call.
     */
    private int pos = 0;

    private ExpressionString(String exp) {
        // Null is treated as "", which then fails with "number expected".
        this.exp = exp == null ? "" : exp;
    }

    /**
     * 判断条件表达式是否成立（结果不为0）
     */
    public static boolean If(String expression) {
        return new ExpressionString(expression).parseAll() != 0;
    }

    /**
     * 计算表达式的值，整数结果不带小数部分
     */
    public static String Eval(String expression) {
        double value = new ExpressionString(expression).parseAll();
        // Whole values below 1e15 print without ".0". For example, "6/2" gives 3.0, printed "3",
        // while "7/2" prints "3.5". Division by zero gives Infinity, which is excluded here and
        // printed as "Infinity".
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private double parseAll() {
        double v = parseOr();
        skipBlank();
        if (pos < exp.length()) {
            throw new IllegalArgumentException("unexpected '" + exp.charAt(pos) + "' in " + exp);
        }
        return v;
    }

    private double parseOr() {
        double v = parseAnd();
        while (eat("||")) {
            double r = parseAnd();
            v = (v != 0 || r != 0) ? 1 : 0;
        }
        return v;
    }

    private double parseAnd() {
        double v = parseEquality();
        while (eat("&&")) {
            double r = parseEquality();
            v = (v != 0 && r != 0) ? 1 : 0;
        }
        return v;
    }

    private double parseEquality() {
        double v = parseRelation();
        while (true) {
            // "==" is tried before "=", so "a==b" is not read as "=" followed by a stray "=".
            if (eat("==")) {
                v = v == parseRelation() ? 1 : 0;
            } else if (eat("!=")) {
                v = v != parseRelation() ? 1 : 0;
            } else if (eat("=")) {
                v = v == parseRelation() ? 1 : 0;
            } else {
                return v;
            }
        }
    }

    private double parseRelation() {
        double v = parseAdd();
        while (true) {
            // Two-character operators come first; otherwise "<" would consume the start of "<="
            // and leave "=" to fail.
            if (eat("<=")) {
                v = v <= parseAdd() ? 1 : 0;
            } else if (eat(">=")) {
                v = v >= parseAdd() ? 1 : 0;
            } else if (eat("<")) {
                // Comparisons chain left to right on 1/0 results: "1<2<3" gives (1<2)=1, then
                // 1<3=1.
                v = v < parseAdd() ? 1 : 0;
            } else if (eat(">")) {
                v = v > parseAdd() ? 1 : 0;
            } else {
                return v;
            }
        }
    }

    private double parseAdd() {
        double v = parseMul();
        while (true) {
            if (eat("+")) {
                v += parseMul();
            } else if (eat("-")) {
                v -= parseMul();
            } else {
                return v;
            }
        }
    }

    private double parseMul() {
        double v = parseUnary();
        while (true) {
            if (eat("*")) {
                v *= parseUnary();
            } else if (eat("/")) {
                // Double division raises no exception: x/0 gives Infinity, and 0/0 gives NaN.
                v /= parseUnary();
            } else if (eat("%")) {
                // Java's remainder keeps the dividend's sign, so "-7%3" gives -1.
                v %= parseUnary();
            } else {
                return v;
            }
        }
    }

    private double parseUnary() {
        // Stops "!=" at the start of an operand from being read as logical not followed by "=".
        if (peek("!=")) {
            throw new IllegalArgumentException("unexpected '!=' in " + exp);
        }
        if (eat("!")) {
            // Logical not maps 0 to 1 and any other value to 0.
            return parseUnary() == 0 ? 1 : 0;
        }
        if (eat("-")) {
            return -parseUnary();
        }
        if (eat("+")) {
            return parseUnary();
        }
        if (eat("(")) {
            double v = parseOr();
            if (!eat(")")) {
                throw new IllegalArgumentException("missing ')' in " + exp);
            }
            return v;
        }
        skipBlank();
        int start = pos;
        // Only digits and dots are scanned, with no exponent. "1.2.3" passes the scan, and
        // parseDouble then throws NumberFormatException, which is an IllegalArgumentException.
        while (pos < exp.length() && (Character.isDigit(exp.charAt(pos)) || exp.charAt(pos) == '.')) {
            pos++;
        }
        if (start == pos) {
            throw new IllegalArgumentException("number expected at " + pos + " in " + exp);
        }
        return Double.parseDouble(exp.substring(start, pos));
    }

    private boolean peek(String token) {
        skipBlank();
        // Skips whitespace before matching, so pos moves past blanks even when this returns false.
        return exp.startsWith(token, pos);
    }

    private boolean eat(String token) {
        if (peek(token)) {
            pos += token.length();
            return true;
        }
        return false;
    }

    private void skipBlank() {
        while (pos < exp.length() && Character.isWhitespace(exp.charAt(pos))) {
            pos++;
        }
    }
}
