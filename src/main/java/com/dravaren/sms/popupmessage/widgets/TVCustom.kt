/*
 * Text view whose typeface is picked from an integer style read from its XML attributes: 1 gives
 * medium, 2 bold, anything else regular. The context-only constructor reads no attributes and sets
 * a different font directly. changeTextType swaps the font later using the same mapping.
 */
package com.dravaren.sms.popupmessage.widgets

import android.annotation.TargetApi
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.alrerel.explorer.manager.R

class TVCustom : TextView {

    /**
     * Read once in init; changeTextType does not update it.
     */
    private var style: Int = 0

    constructor(context: Context) : super(context)
    {
        typeface = FontCache().getTypeface("Roboto-Regular.ttf", context)
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init(context, attrs) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init(context, attrs) }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { init(context, attrs) }

    private fun init(context: Context, attrs: AttributeSet?)
    {
        // Reads the attributes declared for TVCustom; index 0 is the first attribute of that
        // styleable, and 0 is used when it is absent.
        val array: TypedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TVCustom, 0, 0)
        try {

            style = array.getInteger(0, 0)

        } finally {

            // Recycled in finally so the TypedArray is released even if reading throws.
            array.recycle()

        }

        applyCustomFont(context)
    }

    private fun applyCustomFont(context: Context)
    {
        when (style)
        {

            1 -> {
                typeface = FontCache().getTypeface("UTM DaxMedium_0.ttf", context)
            }

            2 -> {
                typeface = FontCache().getTypeface("UTM DaxBold_0.ttf", context)
            }

            else -> {
                typeface = FontCache().getTypeface("UTM Dax_0.ttf", context)
            }

        }
    }

    /**
     * Same mapping as applyCustomFont, with 0 and unknown values both giving the regular font;
     * invalidate redraws the text with the new typeface.
     */
    fun changeTextType(type: Int) {
        val customFont: Typeface = when (type)
        {
            0 -> FontCache().getTypeface("UTM Dax_0.ttf", context)
            1 -> FontCache().getTypeface("UTM DaxMedium_0.ttf", context)
            2 -> FontCache().getTypeface("UTM DaxBold_0.ttf", context)
            else -> FontCache().getTypeface("UTM Dax_0.ttf", context)
        }
        typeface = customFont
        invalidate()
    }

}
