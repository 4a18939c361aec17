package com.dorsatec.jigsaw.managers

import android.content.Context

/**
 * Keeps each saved game's string and its percent of pieces in place, by key.
 */
class SavedGamesManager(context: Context) {

    private val prefs = context.getSharedPreferences("saved_games", Context.MODE_PRIVATE)

    fun saveGame(key: String, game: String, percent: Int) =
            prefs.edit().putString(key, game).putInt(key + PERCENT, percent).apply()

    fun getGame(key: String): String? = prefs.getString(key, null)

    fun removeGame(key: String) = prefs.edit().remove(key).remove(key + PERCENT).apply()

    /**
     * "" where nothing is saved, else like "40%".
     */
    fun getPercent(key: String): String =
            if (prefs.contains(key + PERCENT)) "${prefs.getInt(key + PERCENT, 0)}%" else ""

    private companion object {
        const val PERCENT = "_percent"
    }
}
