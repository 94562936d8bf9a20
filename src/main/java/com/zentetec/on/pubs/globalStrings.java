package com.zentetec.on.pubs;

import com.zentetec.on.R;

/** Fixed lists of the older screens. */
public class globalStrings {

	/** Frames of the tips button and of the "new" mark (AnimationImageView). */
	public static final int[] tipsAnimation = { R.drawable.anim_tips };
	public static final int[] newAnimation = { R.drawable.anim_new };

	/** Hong Kong index codes whose rows open a detail screen. */
	public static final String[] TOP_HK_HASCONTENT = { "HSI", "HSCEI" };

	/** 52-week high and low lists, by data type (0 to 5); "order" is replaced by TOP_52_HIGH_LOW_ORDER. */
	public static final String[] TOP_52_HIGH_JS = { "52high_order.js", "52high_order.js", "52high_order.js", "52high_order.js", "52high_order.js", "52high_order.js" };
	public static final String[] TOP_52_LOW_JS = { "52low_order.js", "52low_order.js", "52low_order.js", "52low_order.js", "52low_order.js", "52low_order.js" };

	/** Sort order of the 52-week lists: 0 descending, 1 ascending. */
	public static final String[] TOP_52_HIGH_LOW_ORDER = { "desc", "asc" };
}
