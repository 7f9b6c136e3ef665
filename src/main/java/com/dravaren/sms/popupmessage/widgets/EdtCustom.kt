/*
 * Text field that sets a custom font and refuses input holding emoji-like characters; every
 * constructor runs init once the superclass is built, so the filter and font apply however the
 * view is created.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.text.InputFilter
import android.text.Spanned
import android.util.AttributeSet
import android.widget.EditText

class EdtCustom : EditText {

    constructor(context: Context) : super(context) { init(context) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context) }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init(context) }

    private fun init(context: Context)
    {
        // Replaces the whole filter array, so any filter set earlier, such as one from an XML
        // maxLength, no longer applies.
        filters = arrayOf(EmojiExcludeFilter())

        applyCustomFont(context)
    }

    private fun applyCustomFont(context: Context)
    {
        typeface = FontCache().getTypeface("UTM Dax_0.ttf", context)
    }

    private inner class EmojiExcludeFilter : InputFilter {
        /**
         * Rejects the whole inserted text if any char in [start, end) is a surrogate half or an
         * OTHER_SYMBOL char; null keeps the input as typed. Example: pasting "hi" plus an emoji
         * above U+FFFF gives four chars, two of them surrogates, so nothing is inserted.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
            for (i in start..end - 1)
                if (Character.getType(source[i]) == Character.SURROGATE.toInt() || Character.getType(source[i]) == Character.OTHER_SYMBOL.toInt())
                    return ""
            return null
        }
    }


}
