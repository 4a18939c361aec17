/*
 * Fills the picture grid with one cell per Picture, showing its small image and the percent that
 * SavedGamesManager holds for that picture at the current puzzleSize, and passes a tapped position
 * to the listener. The percent label is hidden where nothing is saved.
 */
package com.dorsatec.jigsaw.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.enums.Picture
import com.dorsatec.jigsaw.getKey
import com.dorsatec.jigsaw.managers.SavedGamesManager

interface OnGridRecycleListener {
    fun onGridItemClick(position: Int)
}

/**
 * A cell for each Picture with its small image and its saved progress at the current size.
 */
class GridAdapter(private val activity: Context, private val savedGamesManager: SavedGamesManager) :
        RecyclerView.Adapter<GridAdapter.ViewHolder>() {

    private var listener: OnGridRecycleListener? = null

    fun setListener(listener: OnGridRecycleListener) {
        this.listener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageViewItem)
        val percent: TextView = view.findViewById(R.id.textViewItemPercent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_grid, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.image.setImageResource(Picture.values()[position].smallResId)
        // The position serves as the picture number of the key, as in PicturesManager. The cast
        // ties this adapter to a MainActivity context, and puzzleSize is read at bind time, so a
        // changed size shows only once the cells rebind.
        val percent = savedGamesManager.getPercent(getKey(position, (activity as MainActivity).param.puzzleSize))
        holder.percent.text = percent
        // getPercent returns "" where no game is saved, so the cells of unstarted pictures show no
        // label.
        holder.percent.visibility = if (percent == "") View.GONE else View.VISIBLE
        holder.itemView.setOnClickListener { listener?.onGridItemClick(position) }
    }

    override fun getItemCount(): Int = Picture.values().size
}
