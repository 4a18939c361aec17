/*
 * Decodes a built-in Picture's full-size image resource, chosen by its index in Picture.values(),
 * anew on each call.
 */
package com.dorsatec.jigsaw.managers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dorsatec.jigsaw.enums.Picture

class PicturesManager(private val context: Context) {

    /**
     * The big picture of Picture number position.
     */
    fun getCategoryBitmap(position: Int): Bitmap =
            BitmapFactory.decodeResource(context.resources, Picture.values()[position].bigResId)
}
