/*
 * Callback interface reporting either success or failure, with no further detail, for deleting
 * files.
 */
package com.alrerel.explorer.manager.listeners

interface DeleteFileArrayListener {

    fun onSuccess()
    fun onFailure()
}
