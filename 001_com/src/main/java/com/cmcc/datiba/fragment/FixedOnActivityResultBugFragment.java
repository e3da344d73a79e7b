/*
 * Passes each activity result this fragment receives on to every non-null child in its child
 * fragment manager, after its own handling.
 */
package com.cmcc.datiba.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 修正嵌套Fragment收不到onActivityResult的问题：结果同时转给所有子Fragment
 */
public class FixedOnActivityResultBugFragment extends Fragment {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Fragment child : getChildFragmentManager().getFragments()) {
			// The child fragment list can hold null slots, so they are skipped.
			if (child != null) {
				child.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
}
