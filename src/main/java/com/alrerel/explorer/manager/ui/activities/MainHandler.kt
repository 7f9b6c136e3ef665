package com.alrerel.explorer.manager.ui.activities

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Message 0 posts a new RunDeviceRunnable bound to this handler and message 1 reruns the
 * activity's sdCardRunnable; other codes are ignored.
 */
internal class MainHandler(val activity: MainActivity, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            0 -> activity.runOnUiThread(RunDeviceRunnable(this))
            1 -> activity.runOnUiThread { activity.sdCardRunnable.run() }
        }
    }
}
