package com.dorsatec.jigsaw.createlist

import android.content.Context
import com.dorsatec.jigsaw.CutBitmap
import com.dorsatec.jigsaw.Param
import com.dorsatec.jigsaw.Puzzle
import com.dorsatec.jigsaw.gamearea.DrawElements

object CreateList {

    /**
     * Cuts param.bitmap into puzzleSize × puzzleSize pieces at the board's cell size, each lying
     * in its own place, turned by a random multiple of 90 degrees where isRotate.
     */
    fun create(context: Context, param: Param, isRotate: Boolean): List<Puzzle> {
        val drawElements = DrawElements(context, param)
        val size = param.puzzleSize
        return CutBitmap(size, size, drawElements.cell, param.bitmap).bitmapArrayList.mapIndexed { i, bitmap ->
            Puzzle(bitmap, i % size, i / size).apply {
                x = drawElements.placeX(column.toFloat())
                y = drawElements.placeY(row.toFloat())
                if (isRotate) turnRandomly()
            }
        }
    }
}
