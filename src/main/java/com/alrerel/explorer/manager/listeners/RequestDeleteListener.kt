/*
 * Callback interface with a single no-argument method that signals delete was clicked.
 */
package com.alrerel.explorer.manager.listeners

interface RequestDeleteListener {

    fun onDeleteClicked()
}
