/*
 * Gathers stateless Android helpers: some take a Context for toasts, the clipboard, permissions,
 * screen size and store links, while others convert plain values such as units, dates, byte sizes
 * and word counts. The clipboard methods all work on the system primary clip, so text written by
 * setCurrentClipping is what getCurrentClipping and checkCurrentClipping read next. dimBehind
 * changes the window of an already shown PopupWindow, not the popup object itself.
 */
package com.alrerel.explorer.manager.utils

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date

object Utils {

    fun showToast(mContext: Context, message: String) {
        //to show toast with message
        Toast.makeText(mContext,
                message,
                Toast.LENGTH_SHORT)
                .show()
    }

    fun convertDpToPixel(dp: Float, context: Context): Int {
        //dp to pixel conversion help
        val metrics = context.resources.displayMetrics
        // Truncates rather than rounds: 3 dp at density 1.5 gives 4.5, returned as 4 pixels.
        return (dp * metrics.density).toInt()
    }

    /**
     * Formats epoch milliseconds with the given pattern in the default locale and time zone,
     * building a new formatter on each call.
     */
    fun convertLongToDate(dateFormat: String, time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat(dateFormat)
        return sdf.format(date)
    }

    private fun stringStandardized(s: String): String {
        var s = s
        //remove extra space in string 
        while (s.indexOf("  ") != -1) {
            s = s.replace("  ", " ")
        }
        return s.replace("\n", " ")
    }

    fun getWordCountOfString(s: String): Int {
        //count the word 
        val standardizedString = stringStandardized(s)
        var count = 0
        var last = false
        val lastIndex = standardizedString.length - 1
        // A word is a run of letters ended by a non-letter or by the string's end, while digits
        // and punctuation only end words. For "ab cd" the space counts "ab" and the final d at
        // lastIndex counts "cd", giving 2; an empty string gives 0.
        for (x in 0 until standardizedString.length) {
            if (Character.isLetter(standardizedString[x]) && x != lastIndex) {
                last = true
            } else if (!Character.isLetter(standardizedString[x]) && last) {
                count++
                last = false
            } else if (Character.isLetter(standardizedString[x]) && x == lastIndex) {
                count++
            }
        }
        return count
    }

    fun checkCurrentClipping(mContext: Context, s: String): Boolean {
        // to check clipboard clipping available 
        val clipboard = mContext
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            val primaryClip = clipboard.primaryClip
            // Only the first item of the clip is compared; a non-text item has no text and does
            // not match.
            val item = primaryClip!!.getItemAt(0)
            val data = item.text
            return data?.toString() == s
        } else return false
    }

    fun getCurrentClipping(mContext: Context): String {
        // to get clipboard clipping data 

        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if (clipboard.hasPrimaryClip()) {
            try {
                val primaryClip = clipboard.primaryClip
                val item = primaryClip!!.getItemAt(0)
                val data = item.text
                // A null text makes this throw, which is caught below, so non-text clips also
                // yield the empty string.
                return data!!.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return ""
    }

    fun setCurrentClipping(mContext: Context, mTitle: String, mContent: String) {
        // to set clipping
        val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(mTitle, mContent)
        // Replaces the whole primary clip; mTitle becomes only the clip's label, not its text.
        clipboard.primaryClip = clip
    }

    fun dimBehind(popupWindow: PopupWindow) {

        //to dim in display 
        val container: View
        // Which ancestor of the content view is the popup's window root depends on whether a
        // background wraps it and on the API level. The popup must already be showing, since those
        // parents and the window layout params exist only once it is attached.
        if (popupWindow.background == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                container = popupWindow.contentView.parent as View
            else
                container = popupWindow.contentView
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                container = popupWindow.contentView.parent.parent as View
            else
                container = popupWindow.contentView.parent as View
        }
        val context = popupWindow.contentView.context
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val p = container.layoutParams as WindowManager.LayoutParams
        // FLAG_DIM_BEHIND is added to the window's existing flags.
        p.flags = p.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        // Darkens what lies behind the window by half on the 0 to 1 scale.
        p.dimAmount = 0.5f
        wm.updateViewLayout(container, p)
    }

    fun rateApp(context: Context) {
        // rate us help 

        val uri = Uri.parse("market://details?id=" + context.packageName)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        // If no app handles the market scheme, the same listing opens through the web store
        // address.
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)))
        }

    }


    /**
     * PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when every
     * permission is granted and otherwise minus the number denied; an empty array gives 0.
     */
    fun checkPermissions(context: Context, permissions: Array<String>): Int {
        var retVal = PackageManager.PERMISSION_GRANTED
        for (string in permissions) {
            retVal = retVal + ContextCompat.checkSelfPermission(context, string)
        }
        return retVal
    }


    fun getRealScreenSize(context: Context): Point {
        val windowmanager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowmanager.defaultDisplay

        val point = Point()
        display.getRealSize(point)

        return point
    }


    fun convertSize(bytes: Long): String {
        // Anything under 1 KiB is reported in bytes: 500 bytes gives "500 byte".
        if (bytes < 1024) {
            return "$bytes byte"
        } else if (bytes < 1024 * 1024) {
            // 1536 bytes gives "1.50 kB"; String.format uses the default locale, so the decimal
            // separator may differ.
            return String.format("%.02f", 1.0f * bytes / 1024) + " kB"
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format("%.02f", 1.0f * bytes / 1024 / 1024) + " MB"
        } else {
            return String.format("%.02f", 1.0f * bytes / 1024 / 1024 / 1024) + " GB"
        }
    }



}
