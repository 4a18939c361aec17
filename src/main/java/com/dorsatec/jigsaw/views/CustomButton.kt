package com.dorsatec.jigsaw.views

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * The text button of the layouts.
 */
class CustomButton(context: Context, attrs: AttributeSet?) : Button(context, attrs)
