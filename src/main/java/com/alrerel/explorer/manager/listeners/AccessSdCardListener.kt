/*
 * Callback interface with two no-argument methods, one for cancel and one for OK.
 */
package com.alrerel.explorer.manager.listeners

interface AccessSdCardListener {

    fun onCancelClicked()

    fun onOkClicked()
}
