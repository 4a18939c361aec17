/*
 * Win screen: plays the win sound, animates the winner text and forwards save-image taps. It also
 * keeps a counter in preferences so that the host is asked to show the rate dialog once, on the
 * second win shown. onAttach sets the listener before the view exists, so the rate callback made
 * in onViewCreated can reach the host.
 */
package com.dorsatec.jigsaw.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.getPref
import com.dorsatec.jigsaw.managers.Sound
import com.dorsatec.jigsaw.putPref
import com.dorsatec.jigsaw.views.CustomButton

class DialogWinner :


        AbsDialogParent() {


    private var listener: OnDialogWinnerListener? = null


    interface OnDialogWinnerListener {

        fun onButtonSaveImageClickDialogWinner()

        fun onStartDialogRateDialogWinner()

    }


    override fun onCreateView(inflater: LayoutInflater?,


                              container: ViewGroup?,


                              savedInstanceState: Bundle?): View? {


        return inflater?.inflate(R.layout.dialog_winner, container, false)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)

        // The sound plays each time the view is created, not once per fragment instance.
        mainActivity.soundManager.playSound(Sound.WIN)


        view.findViewById<TextView>(R.id.textWinner).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.facebook_bonus))
        view.findViewById<CustomButton>(R.id.buttonSave).text = getString(R.string.button_save)

        view.findViewById<CustomButton>(R.id.buttonSave).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        listener?.onButtonSaveImageClickDialogWinner()
                    }
                })

        // RATE
        val PREF_RATE_KEY = "rate_flag"
        // The stored value is cast to Int; a missing key gives the default of 0.
        val amountWin = getPref(activity, PREF_RATE_KEY, 0) as Int
        // Example: first win 0 becomes 1 with no prompt; second win 1 becomes 2 and the rate
        // dialog is requested; from 2 on, neither branch runs, so the prompt never repeats.
        if (amountWin == 0) {
            putPref(activity, PREF_RATE_KEY, 1)
        } else if (amountWin == 1) {
            putPref(activity, PREF_RATE_KEY, 2)
            // The counter is written before the callback, so the flag is already 2 even if no
            // listener is attached.
            listener?.onStartDialogRateDialogWinner()
        }


    }


    override fun onAttach(context: Context?) {


        super.onAttach(context)

        if (context is OnDialogWinnerListener) {

            listener = context

        }


    }


    override fun onDetach() {


        super.onDetach()


        listener = null


    }


}
