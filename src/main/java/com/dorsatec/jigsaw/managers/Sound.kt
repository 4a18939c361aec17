/*
 * Ties each game sound to its raw resource for SoundManager to load.
 */
package com.dorsatec.jigsaw.managers

import com.dorsatec.jigsaw.R

enum class Sound(val resId: Int) {
    BUTTON_CLICK(R.raw.button_click),
    WIN(R.raw.win),
    SNAP(R.raw.snap)
}
