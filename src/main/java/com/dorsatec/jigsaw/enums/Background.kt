/*
 * Enumerates fifteen selectable backgrounds, each pairing a number with a small and a big drawable
 * resource.
 */
package com.dorsatec.jigsaw.enums

import com.dorsatec.jigsaw.R

/**
 * Here backNumber equals each constant's ordinal (BACKGROUND3 carries 3), and both resource ids
 * use that same index in their drawable names.
 */
enum class Background (val backNumber: Int,
                       val smallResId: Int,
                       val bigResId: Int) {
    BACKGROUND0(0, R.drawable.small_background_0, R.drawable.big_background_0),
    BACKGROUND1(1, R.drawable.small_background_1, R.drawable.big_background_1),
    BACKGROUND2(2, R.drawable.small_background_2, R.drawable.big_background_2),
    BACKGROUND3(3, R.drawable.small_background_3, R.drawable.big_background_3),
    BACKGROUND4(4, R.drawable.small_background_4, R.drawable.big_background_4),
    BACKGROUND5(5, R.drawable.small_background_5, R.drawable.big_background_5),
    BACKGROUND6(6, R.drawable.small_background_6, R.drawable.big_background_6),
    BACKGROUND7(7, R.drawable.small_background_7, R.drawable.big_background_7),
    BACKGROUND8(8, R.drawable.small_background_8, R.drawable.big_background_8),
    BACKGROUND9(9, R.drawable.small_background_9, R.drawable.big_background_9),
    BACKGROUND10(10, R.drawable.small_background_10, R.drawable.big_background_10),
    BACKGROUND11(11, R.drawable.small_background_11, R.drawable.big_background_11),
    BACKGROUND12(12, R.drawable.small_background_12, R.drawable.big_background_12),
    BACKGROUND13(13, R.drawable.small_background_13, R.drawable.big_background_13),
    BACKGROUND14(14, R.drawable.small_background_14, R.drawable.big_background_14)
}
