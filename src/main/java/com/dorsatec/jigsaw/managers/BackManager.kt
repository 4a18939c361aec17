/*
 * Stores the chosen Background in the default preferences as its backNumber and maps it back on
 * each read.
 */
package com.dorsatec.jigsaw.managers

import android.content.Context
import com.dorsatec.jigsaw.enums.Background
import com.dorsatec.jigsaw.getPref
import com.dorsatec.jigsaw.putPref

/**
 * The background the player chose, kept across starts by its number.
 */
class BackManager(private val context: Context) {

    var currentBack: Background
        get() {
            val number = getPref(context, KEY_BACK, Background.BACKGROUND0.backNumber) as Int
            // If the stored number matches no Background, first throws NoSuchElementException.
            return Background.values().first { it.backNumber == number }
        }
        set(value) = putPref(context, KEY_BACK, value.backNumber)

    private companion object {
        const val KEY_BACK = "current_back"
    }
}
