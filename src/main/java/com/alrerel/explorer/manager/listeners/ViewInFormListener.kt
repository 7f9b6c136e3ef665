/*
 * Callback interface with two no-argument methods for choosing the list or grid layout.
 */
package com.alrerel.explorer.manager.listeners

interface ViewInFormListener {

    fun onListClicked()

    fun onGridClicked()
}
