/*
 * Shows the puzzle setup screen: a preview of the picture, a seek bar for grid size, a rotation
 * switch and a start button. The preview and labels read mainActivity.param, which the seek bar
 * changes in place, and setRating refreshes the labels after each change. The start button plays a
 * click and calls the host through OnCustomizeMenuListener, bound in onAttach and cleared in
 * onDetach.
 */
package com.dorsatec.jigsaw.fragments

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.dorsatec.jigsaw.MainActivity
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.getKey
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.views.CustomButton
import com.dorsatec.jigsaw.views.CustomizeView

class CustomizeMenu : Fragment(), CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private val mainActivity by lazy { activity as MainActivity }
    /**
     * Caches the object mainActivity.param holds at first use; puzzleSize changes below are
     * written into it.
     */
    private val param by lazy { mainActivity.param }

    private var listener: OnCustomizeMenuListener? = null

    /**
     * Pixel size used for both sides of the square preview bitmap.
     */
    private val sizeOfCustomizeView: Int by lazy {
        activity.resources.getDimensionPixelSize(R.dimen.customize_view_size)
    }

    interface OnCustomizeMenuListener {
        fun onButtonStartClickCustomizeMenu()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.customize_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One-shot flag: the fade plays only on the first view built after it is set, then later
        // views get a transparent overlay.
        if (mainActivity.isShowBlackScreen) {
            view.findViewById<ImageView>(R.id.imageViewBeforeAds)
                .startAnimation(AnimationUtils.loadAnimation(activity, R.anim.image_view_before_ads))

            mainActivity.isShowBlackScreen = false

        } else {
            view.findViewById<ImageView>(R.id.imageViewBeforeAds)
                .setBackgroundColor(Color.TRANSPARENT)
        }

        // Scales to a square without keeping aspect ratio, with filtering off.
        view.findViewById<CustomizeView>(R.id.customizeView).setPictureBitmap(
            Bitmap.createScaledBitmap(param.bitmap, sizeOfCustomizeView, sizeOfCustomizeView, false))

        view.findViewById<CustomizeView>(R.id.customizeView).updateView(param)
        view.findViewById<CustomButton>(R.id.buttonStart).text = getString(R.string.button_play)
        // Progress is offset by 2 from the grid size, so size 4 gives progress 2;
        // onProgressChanged applies the inverse.
        view.findViewById<SeekBar>(R.id.seekBar).progress = param.puzzleSize - 2
        setRating()
        view.findViewById<Switch>(R.id.switchRotate).isChecked = mainActivity.isRotatePuzzle

        // Listeners are attached after the initial values are set, so setting them fires no click
        // sound or size update.
        view.findViewById<Switch>(R.id.switchRotate).setOnCheckedChangeListener(this)
        view.findViewById<SeekBar>(R.id.seekBar).setOnSeekBarChangeListener(this)

        view.findViewById<CustomButton>(R.id.buttonStart).setOnClickListener {
            mainActivity.soundManager.playSound(Sound.BUTTON_CLICK)

            listener?.onButtonStartClickCustomizeMenu()

            // Refreshes the percent label after the host has handled the start.
            setRating()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setRating() {
        // An empty string means no rating: photo puzzles always get it, and saved games may return
        // it for an unplayed key.
        val percent = if (param.photoPuzzle) "" else mainActivity.savedGamesManager.getPercent(param.getKey())
        if (percent != "") {
            view!!.findViewById<TextView>(R.id.textViewPercent).text = percent
            view!!.findViewById<TextView>(R.id.textViewPercent).setBackgroundResource(R.drawable.grid_size_back)
        } else {
            view!!.findViewById<TextView>(R.id.textViewPercent).text = ""
            view!!.findViewById<TextView>(R.id.textViewPercent).setBackgroundResource(R.drawable.transparent_background)
        }

        // Shows the grid as, for example, 5x5.
        view!!.findViewById<TextView>(R.id.textViewSize).text = "${param.puzzleSize}x${param.puzzleSize}"
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        mainActivity.soundManager.playSound(Sound.BUTTON_CLICK)

        mainActivity.isRotatePuzzle = isChecked
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs whether or not fromUser is set; progress 0 gives the smallest grid, 2x2.
        param.puzzleSize = progress + 2

        view!!.findViewById<CustomizeView>(R.id.customizeView).updateView(param)
        setRating()
    }

    /**
     * Left empty as the SeekBar interface requires these two callbacks.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        if (context is CustomizeMenu.OnCustomizeMenuListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }
}
