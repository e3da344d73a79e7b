/*
 * Click listener that unchecks every RadioButton in the clicked view's TableRow from the second
 * child on, then checks the clicked one; failures such as a parent that is not a TableRow are
 * printed and ignored.
 */
package com.example.datiba.paper;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TableRow;

public class RadioEventHandler implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		try {
			TableRow dr = (TableRow) v.getParent();
			for (int i = 1; i < dr.getChildCount(); i++) {
				if (dr.getChildAt(i) instanceof RadioButton) {
					((RadioButton) dr.getChildAt(i)).setChecked(false);
				}
			}
			RadioButton rb = (RadioButton) v;
			rb.setChecked(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
