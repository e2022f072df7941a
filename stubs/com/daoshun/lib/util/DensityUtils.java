/*
 * Stand-in for the outside com.daoshun.lib library: dp to pixel conversion.
 */
package com.daoshun.lib.util;

import android.content.Context;

public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
