/*
 * Simple class pairing a name string with a path string, both of which can be reassigned.
 */
package com.alrerel.explorer.manager.objects

class QuickFolderObject(var name: String, var path: String) {
}
