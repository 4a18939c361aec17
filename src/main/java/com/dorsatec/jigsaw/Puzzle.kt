package com.dorsatec.jigsaw

import android.graphics.Bitmap
import java.util.Random

/**
 * One piece: its bitmap (the cell plus a tab margin of a quarter cell on every side), its own place
 * on the board (column, row), the top-left of its cell where it lies now (x, y, game-area pixels),
 * its turn in degrees (0, 90, 180 or 270, clockwise about the cell centre) and whether it sits in
 * its place.
 */
class Puzzle(val bitmap: Bitmap, val column: Int, val row: Int) {
    var x = 0f
    var y = 0f
    var rotation = 0
    var isInPlace = false

    fun turnRandomly() {
        rotation = Random().nextInt(4) * 90
    }
}
