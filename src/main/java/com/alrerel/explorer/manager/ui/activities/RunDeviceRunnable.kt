/*
 * Delegates to the deviceRunnable held by the handler's activity.
 */
package com.alrerel.explorer.manager.ui.activities

internal class RunDeviceRunnable(private val handler: MainHandler) : Runnable {
    override fun run() {
        handler.activity.deviceRunnable.run()
    }
}
