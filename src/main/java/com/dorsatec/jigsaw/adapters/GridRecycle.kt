package com.dorsatec.jigsaw.adapters

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * The main menu's list of pictures, laid out as a grid of three columns.
 */
class GridRecycle(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    init {
        layoutManager = GridLayoutManager(context, 3)
    }
}
