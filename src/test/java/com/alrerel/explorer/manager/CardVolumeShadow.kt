package com.alrerel.explorer.manager

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.io.File

/**
 * The host's part of an inserted SD card: Robolectric's ShadowContextImpl answers
 * getExternalFilesDirs with the primary volume alone, so this shadow adds [card] as the second
 * volume, the way Android lists a card, and [usb], when set, as a third.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class CardVolumeShadow : ShadowContextImpl() {
    companion object {
        var card: File? = null
        var usb: File? = null
    }

    @Implementation
    override fun getExternalFilesDirs(type: String?): Array<File> {
        val primary = getExternalFilesDir(type)
        val below = primary.absolutePath.substring(primary.absolutePath.indexOf("/Android/data/"))
        return arrayOf(primary) + listOfNotNull(card, usb).map { File(it, below).apply { mkdirs() } }
    }
}
