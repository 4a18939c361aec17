/*
 * Fills a RecyclerView with one image per Background value, in enum order, and passes the tapped
 * cell's Background to the listener set by setListener. Each cell is a plain ImageView sized to
 * its own image.
 */
package com.dorsatec.jigsaw.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView
import com.dorsatec.jigsaw.enums.Background

interface OnBackRecycleListener {
    fun onBackItemClick(background: Background)
}

/**
 * A cell for each Background with its small image.
 */
class BackAdapter(private val activity: Context) : RecyclerView.Adapter<BackAdapter.ViewHolder>() {

    private var listener: OnBackRecycleListener? = null

    fun setListener(listener: OnBackRecycleListener) {
        this.listener = listener
    }

    class ViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ImageView(activity).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes Background.values() directly, so the list order is the enum's
        // declaration order, and getItemCount keeps positions in range.
        val background = Background.values()[position]
        holder.image.setImageResource(background.smallResId)
        // A tap before setListener does nothing, since listener is still null.
        holder.image.setOnClickListener { listener?.onBackItemClick(background) }
    }

    override fun getItemCount(): Int = Background.values().size
}
