/*
 * Defines a ToggleButton whose four constructors, one per View constructor form, each set the same
 * background drawable and empty on and off labels, so the button is set up alike whether built in
 * code, inflated from XML or given a style.
 */
package com.alrerel.explorer.manager.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ToggleButton
import com.alrerel.explorer.manager.R

class MyToggleButton : ToggleButton {

    constructor(context: Context) : super(context) {
        setBackgroundResource(R.drawable.bg_toggle_button)
        textOn = ""
        textOff = ""
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundResource(R.drawable.bg_toggle_button)
        textOn = ""
        textOff = ""
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        setBackgroundResource(R.drawable.bg_toggle_button)
        textOn = ""
        textOff = ""
    }

    /**
     * The four-argument super constructor needs API 21, so only callers on that level may use this
     * one.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context,
                attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        setBackgroundResource(R.drawable.bg_toggle_button)
        textOn = ""
        textOff = ""
    }
}
