package com.dorsatec.jigsaw.managers

import android.content.Context
import android.media.AudioManager
import android.media.SoundPool
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.getPref
import com.dorsatec.jigsaw.putPref

/**
 * Plays the game's sounds while sound is on; the on/off choice is kept across starts.
 */
class SoundManager(private val context: Context) {

    // The constructor rather than SoundPool.Builder, which needs API 21 (minSdk is 16).
    val soundPool = SoundPool(Sound.values().size, AudioManager.STREAM_MUSIC, 0)

    private val soundIds = Sound.values().associate { it to soundPool.load(context, it.resId, 1) }

    val soundVolume: Boolean
        get() = getPref(context, KEY_SOUND, true) as Boolean

    val soundButtonBackground: Int
        get() = if (soundVolume) R.drawable.button_sound_on else R.drawable.button_sound_off

    fun setSoundVolume(on: Boolean) = putPref(context, KEY_SOUND, on)

    fun playSound(sound: Sound) {
        if (soundVolume) soundPool.play(soundIds.getValue(sound), 1f, 1f, 1, 0, 1f)
    }

    private companion object {
        const val KEY_SOUND = "sound_on"
    }
}
