/*
 * Holds menu index constants 0 to 4 for the verification screen sections, and getChecked, which
 * picks the pressed or plain list-check icon for a checked flag.
 */
package com.quanomex.Quanomex.Constants;

import com.quanomex.Quanomex.R;

public class VerifyGuider {
	public static final class menu {
		public static final int VERIFIED = 0;
		public static final int BASE_INFO = 1;
		public static final int JOB_INFO = 2;
		public static final int EDUCATION = 3;
		public static final int OTHER = 4;

		public static final int getChecked(boolean isChecked) {
			return isChecked ? R.mipmap.icon_sh_listcheck_pre
					: R.mipmap.icon_sh_listcheck;
		}

	}

}
