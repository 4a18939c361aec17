/*
 * Settings panel with three routes to the host: tapping the animated stars asks for a rating,
 * picking an item in a horizontal list of backgrounds reports that Background, and the consent
 * button plays a click sound before forwarding. The background list comes from BackAdapter. The
 * adapter's own listener forwards through this fragment's listener at click time, so after
 * onDetach clears it, picks are ignored.
 */
package com.dorsatec.jigsaw.fragments

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.adapters.BackAdapter
import com.dorsatec.jigsaw.adapters.OnBackRecycleListener
import com.dorsatec.jigsaw.enums.Background
import com.dorsatec.jigsaw.managers.Sound

class DialogSettings :


        AbsDialogParent() {


    var listener: OnDialogSettingsListener? = null


    interface OnDialogSettingsListener {

        fun onButtonRateClickDialogSettings()

        fun onButtonConsentClickDialogSettings()

        fun onBackItemClickDialogSettings(background: Background)

    }


    override fun onCreateView(inflater: LayoutInflater?,


                              container: ViewGroup?,


                              savedInstanceState: Bundle?): View? {


        return inflater?.inflate(R.layout.dialog_settings, container, false)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)


        // ANIMATION


        view.findViewById<ImageView>(R.id.imageViewStars).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.facebook_bonus))


        // Unlike the consent button, this tap plays no sound before forwarding.
        view.findViewById<ImageView>(R.id.imageViewStars).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onButtonRateClickDialogSettings()
            }
        })




        // BACKS


        val adapter = BackAdapter(activity)


        // Says the list's size does not change with its contents, so RecyclerView can skip
        // re-measuring itself when items change.
        view.findViewById<RecyclerView>(R.id.backRecyclerView).setHasFixedSize(true)


        // The false argument keeps items in normal left-to-right order rather than reversed.
        view.findViewById<RecyclerView>(R.id.backRecyclerView).layoutManager = LinearLayoutManager(activity,


                LinearLayoutManager.HORIZONTAL, false)


        view.findViewById<RecyclerView>(R.id.backRecyclerView).adapter = adapter


        // The adapter reports the chosen Background, and this fragment passes it on unchanged.
        adapter.setListener(object : OnBackRecycleListener {


            override fun onBackItemClick(background: Background) {


                listener?.onBackItemClickDialogSettings(background)


            }


        })


        view.findViewById<Button>(R.id.buttonConsent).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sound plays even when no listener is attached.
                mainActivity.soundManager.playSound(Sound.BUTTON_CLICK)
                listener?.onButtonConsentClickDialogSettings()
            }
        })


    }


    override fun onAttach(context: Context?) {


        super.onAttach(context)

        // Listener binding follows the same attach and detach pattern as the other dialogs.
        if (context is OnDialogSettingsListener) {

            listener = context

        }


    }


    override fun onDetach() {


        super.onDetach()


        listener = null


    }


}
