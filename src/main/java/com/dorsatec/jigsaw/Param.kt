package com.dorsatec.jigsaw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.preference.PreferenceManager
import com.dorsatec.jigsaw.managers.PicturesManager
import java.io.File

/**
 * The current puzzle: the picture to cut, which built-in picture it is, the pieces a side and
 * whether it is the player's own photo.
 */
class Param(context: Context) {
    var pictureNumber = 0
    var bitmap: Bitmap = PicturesManager(context).getCategoryBitmap(pictureNumber)
    var puzzleSize = 4
    var photoPuzzle = false
}

/**
 * The saved-game key of a built-in picture at a size.
 */
fun getKey(pictureNumber: Int, puzzleSize: Int): String = "game_${pictureNumber}_$puzzleSize"

fun Param.getKey(): String = getKey(pictureNumber, puzzleSize)

private fun prefs(context: Context) = PreferenceManager.getDefaultSharedPreferences(context)

/**
 * Reads the app's preference of the default's type (Int, Boolean, Float, Long or String).
 */
fun getPref(context: Context, key: String, default: Any): Any {
    val prefs = prefs(context)
    return when (default) {
        is Int -> prefs.getInt(key, default)
        is Boolean -> prefs.getBoolean(key, default)
        is Float -> prefs.getFloat(key, default)
        is Long -> prefs.getLong(key, default)
        else -> prefs.getString(key, default as String) ?: default
    }
}

fun putPref(context: Context, key: String, value: Any) {
    val editor = prefs(context).edit()
    when (value) {
        is Int -> editor.putInt(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Float -> editor.putFloat(key, value)
        is Long -> editor.putLong(key, value)
        else -> editor.putString(key, value as String)
    }
    editor.apply()
}

fun defaultBitmap(size: Int): Bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

/**
 * A new empty file for the camera's picture, in the Pictures folder that the FileProvider shares.
 */
fun getEmptyFile(context: Context): File =
        File.createTempFile("camera_", ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))

/**
 * The picture at a gallery or camera URI, or null where it can't be read.
 */
fun getBitmapFromUri(context: Context, uri: Uri): Bitmap? =
        try {
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
