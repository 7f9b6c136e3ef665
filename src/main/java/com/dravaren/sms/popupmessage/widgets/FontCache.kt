package com.dravaren.sms.popupmessage.widgets

import android.content.Context
import android.graphics.Typeface

/**
 * Loads each font from the app's assets once; every later request for the same name gets the
 * same Typeface.
 */
class FontCache {
    companion object {
        private val fonts = HashMap<String, Typeface>()
    }

    fun getTypeface(name: String, context: Context): Typeface {
        synchronized(fonts) {
            return fonts.getOrPut(name) { Typeface.createFromAsset(context.assets, name) }
        }
    }
}
