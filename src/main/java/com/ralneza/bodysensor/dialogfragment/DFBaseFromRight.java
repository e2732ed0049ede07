package com.ralneza.bodysensor.dialogfragment;

import com.ralneza.bodysensor.R;

/**
 * A full-screen page over the activity.
 */
public abstract class DFBaseFromRight extends DFBase {

	@Override
	int getDialogTheme() {
		return R.style.app_df_trans_rr;
	}
}
