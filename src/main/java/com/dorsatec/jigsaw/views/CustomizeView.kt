/*
 * Draws the picture as an ImageView does, then lays white grid lines for the current puzzleSize
 * over it; updateView must be called for the lines to change.
 */
package com.dorsatec.jigsaw.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import com.dorsatec.jigsaw.Param

/**
 * Shows the picture with the lines of its puzzleSize × puzzleSize pieces drawn over it.
 */
class CustomizeView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private var puzzleSize = 1
    private val paint = Paint().apply {
        color = Color.WHITE
        strokeWidth = 2f
    }

    fun setPictureBitmap(bitmap: Bitmap) = setImageBitmap(bitmap)

    fun updateView(param: Param) {
        puzzleSize = param.puzzleSize
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With puzzleSize 4 and a 400 px view, the lines fall at 100, 200 and 300 on each axis;
        // size 1 draws none.
        for (i in 1 until puzzleSize) {
            val x = width * i / puzzleSize.toFloat()
            val y = height * i / puzzleSize.toFloat()
            canvas.drawLine(x, 0f, x, height.toFloat(), paint)
            canvas.drawLine(0f, y, width.toFloat(), y, paint)
        }
    }
}
