/*
 * Shows a rate prompt whose star image pulses with an animation. A tap on either the stars or the
 * rate button sends the same callback to the host. The host is taken as the listener in onAttach
 * only if it implements OnDialogRateListener, and onDetach clears it.
 */
package com.dorsatec.jigsaw.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.dorsatec.jigsaw.R
import com.dorsatec.jigsaw.views.CustomButton

class DialogRate :


        AbsDialogParent() {


    /**
     * Stays null when the host does not implement the interface, so taps then do nothing.
     */
    private var listener: OnDialogRateListener? = null


    interface OnDialogRateListener {

        fun onButtonRateClickDialogRate()

    }


    override fun onCreateView(inflater: LayoutInflater?,


                              container: ViewGroup?,


                              savedInstanceState: Bundle?): View? {


        return inflater?.inflate(R.layout.dialog_rate, container, false)


    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {


        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(R.id.imageViewStars).startAnimation(AnimationUtils.loadAnimation(activity, R.anim.facebook_bonus))
        view.findViewById<CustomButton>(R.id.buttonRate).text = getString(R.string.button_rate)


        // The stars and the rate button both trigger the same callback, so either target starts
        // the rating flow.
        view.findViewById<ImageView>(R.id.imageViewStars).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onButtonRateClickDialogRate()
            }
        })
        view.findViewById<CustomButton>(R.id.buttonRate).setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onButtonRateClickDialogRate()
            }
        })


    }


    override fun onAttach(context: Context?) {


        super.onAttach(context)

        // The type check lets the dialog attach to any host; only a host that implements the
        // interface gets the callbacks.
        if (context is OnDialogRateListener) {

            listener = context

        }


    }


    override fun onDetach() {


        super.onDetach()


        // Clearing the reference stops later clicks from reaching a host the fragment has left.
        listener = null


    }


}
