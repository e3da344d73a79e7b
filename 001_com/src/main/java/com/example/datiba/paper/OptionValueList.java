/*
 * A plain list type for a question's selectable values, adding no behavior.
 */
package com.example.datiba.paper;

import java.util.ArrayList;

public class OptionValueList extends ArrayList<OptionValue> {
    private static final long serialVersionUID = 1L;
}
