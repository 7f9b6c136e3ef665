/*
 * Single-method callback interface that receives a Boolean to enable or disable the drawer.
 */
package com.alrerel.explorer.manager.listeners

interface DrawerLocker {

    fun setDrawerEnabled(enabled: Boolean)

}
