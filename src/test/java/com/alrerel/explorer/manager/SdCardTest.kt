/*
 * Tests the app with an SD card beside device storage. CardVolumeShadow reports /storage/<code> as
 * the second external files volume. SdCardDocumentsProvider is registered under its authority, so
 * that writes through the documents API land in that folder. Each test either goes through the
 * access request (dialog, picker intent, returned tree URI) or marks access as given with
 * granted(). It then creates, renames, deletes, copies or moves files and checks them under the
 * card folder.
 */
package com.alrerel.explorer.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.net.Uri
import android.provider.DocumentsContract.Document
import android.widget.EditText
import com.alrerel.explorer.manager.ui.dialogs.AccessSdCardDialog
import com.alrerel.explorer.manager.ui.dialogs.AccessSuccessDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.PreferenceUtils
import com.android.externalstorage.SdCardDocumentsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.io.FileNotFoundException

/**
 * The host's parts: a card folder at /storage/<CODE> handed to the app as the second external
 * volume, and the storage documents provider stand-in registered for its authority.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CardVolumeShadow::class])
class SdCardTest : AppTestSupport() {
    /**
     * The code names the card folder and begins each document id: "code:" is the root, and
     * "code:DCIM" is a folder below it.
     */
    private val code = "1A2B-3C4D"
    private val card = File("/storage/$code")
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun insertCard() {
        // The card folder sits outside the temporary folder and would outlive a test, so it is
        // emptied first.
        card.deleteRecursively()
        card.mkdirs()
        CardVolumeShadow.card = card
        register(SdCardDocumentsProvider::class.java)
    }

    private fun register(provider: Class<out SdCardDocumentsProvider>) {
        // Exported, with URI grants allowed, and guarded by MANAGE_DOCUMENTS for both read and
        // write.
        Robolectric.buildContentProvider(provider).create(ProviderInfo().apply {
            authority = SdCardDocumentsProvider.AUTHORITY
            exported = true
            grantUriPermissions = true
            readPermission = Manifest.permission.MANAGE_DOCUMENTS
            writePermission = Manifest.permission.MANAGE_DOCUMENTS
        })
    }

    @After
    fun removeCard() {
        card.deleteRecursively()
        // Only one test sets a USB volume. Clearing it leaves later tests with the card alone.
        CardVolumeShadow.usb?.deleteRecursively()
        CardVolumeShadow.usb = null
    }

    /** A card with no room left: it still makes folders but refuses files. */
    class FullCardProvider : SdCardDocumentsProvider() {
        /**
         * Folders are still made, so a copy can build its tree, while each file fails with
         * FileNotFoundException.
         */
        override fun createDocument(parentDocumentId: String, mimeType: String?, displayName: String): String =
                if (mimeType == Document.MIME_TYPE_DIR) super.createDocument(parentDocumentId, mimeType, displayName)
                else throw FileNotFoundException("No space left on the card")
    }

    /**
     * Uri.encode escapes the colon, so the root's id "1A2B-3C4D:" ends the path as "1A2B-3C4D%3A".
     */
    private fun tree(documentId: String) = Uri.parse("content://${SdCardDocumentsProvider.AUTHORITY}/tree/" + Uri.encode(documentId))

    private fun cardFile(path: String, text: String = "x") = File(card, path).apply { parentFile.mkdirs(); writeText(text) }

    /** Access granted earlier for this card, as the app stores it. */
    private fun granted() {
        // Stores the card path and the access flag. No URI permission is persisted here.
        PreferenceUtils.setSdCardName(app, card.absolutePath)
        PreferenceUtils.changeAccessSdCard(app, true)
    }

    /**
     * Taps the card shortcut so that the root list shows the card.
     */
    private fun startOnCard() = startMain().get().also { tap(it.view(R.id.layout_sd_card_storage)) }

    @Test
    fun drawerShowsTheCardWithItsFreeSpaceAndSwitchesTheRootToIt() {
        cardFile("song.mp3"); file("phone.txt")
        // With ShadowStatFs's block size of 4096 bytes, 1,000,000 available blocks are
        // 4,096,000,000 bytes, shown as 4.10 GB.
        ShadowStatFs.registerStats(card, 2_000_000, 1_000_000, 1_000_000)
        val activity = startMain().get()
        assertEquals("${activity.getString(R.string.available)} 4.10 GB", activity.text(R.id.tv_sd_card_available))

        tap(activity.view(R.id.layout_sd_card_storage))
        assertTrue(shownNames(activity.view(R.id.layout_root_content)).contains("song.mp3"))
        assertEquals(listOf(activity.getString(R.string.sd_card)), crumbs(activity))
        tap(activity.view(R.id.layout_device_storage))
        // "Android" is filtered out because looking up the external files dir creates Android/data
        // under device storage.
        assertEquals(listOf("phone.txt"), shownNames(activity.view(R.id.layout_root_content)).filter { it != "Android" })
    }

    @Test
    fun aWriteBeforeAccessAsksForItOnceAndThePickersAnswerIsKept() {
        val activity = startOnCard()
        // This snapshot proves that nothing is written to the card before access is given.
        val before = card.list()!!.toSet()
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_new_folder)
        assertTrue(dialog() is AccessSdCardDialog)
        assertEquals(before, card.list()!!.toSet())

        dialogClick(R.id.tv_ok)
        val picker = nextStarted()!!
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.action)
        // A grant of the subfolder DCIM is refused: the access flag stays false.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree("$code:DCIM")))
        settle()
        assertFalse(PreferenceUtils.isAccessSdCard(app))
        // A grant of the card's root is taken: the success dialog shows, and exactly that one URI
        // is persisted.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree("$code:")))
        settle()
        assertTrue(dialog() is AccessSuccessDialog)
        assertTrue(PreferenceUtils.isAccessSdCard(app))
        assertEquals(listOf(tree("$code:")), app.contentResolver.persistedUriPermissions.map { it.uri })

        // With access given, a second new folder is made directly, with no dialog asking for
        // access.
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_new_folder)
        dialogClick(R.id.tv_create)
        assertTrue(File(card, "New folder").isDirectory)
    }

    @Test
    fun theDestinationScreenTakesOnlyAGrantOfTheCardsRoot() {
        val target = startTarget(Constants.FUNCTION_COPY, file("a.txt"))
        tap(target.view(R.id.layout_sd_card))
        dialogClick(R.id.tv_ok)
        val picker = nextStarted()!!
        // A cancelled result is ignored, even though it carries the root URI.
        shadowOf(target).receiveResult(picker, Activity.RESULT_CANCELED, Intent().setData(tree("$code:")))
        settle()
        assertFalse(PreferenceUtils.isAccessSdCard(app))
        shadowOf(target).receiveResult(picker, Activity.RESULT_OK, Intent().setData(tree("$code:")))
        settle()
        assertTrue(PreferenceUtils.isAccessSdCard(app))
        assertEquals(listOf(tree("$code:")), app.contentResolver.persistedUriPermissions.map { it.uri })
    }

    @Test
    fun aUsbDriveBesideTheCardLeavesTheCardInUse() {
        // This adds a third volume. New folders must still go to the card, the second volume.
        CardVolumeShadow.usb = File("/storage/USB-0001")
        granted()
        val activity = startOnCard()
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_new_folder)
        dialogClick(R.id.tv_create)
        assertTrue(File(card, "New folder").isDirectory)
    }

    @Test
    fun newFolderOnTheCardGoesThroughTheProvider() {
        granted()
        cardFile("sub/keep.txt")
        val activity = startOnCard()
        tap(row(top(activity), "sub"))
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_new_folder)
        dialog().findViewById<EditText>(R.id.edt_folder_name).setText("made")
        dialogClick(R.id.tv_create)

        assertTrue(File(card, "sub/made").isDirectory)
        // The new folder is listed before keep.txt, since folders come first.
        assertEquals(listOf("made", "keep.txt"), shownNames(top(activity)))
    }

    @Test
    fun renameOnTheCardKeepsTheExtension() {
        granted()
        cardFile("old.txt", "body")
        val activity = startOnCard()
        rename(top(activity), "old.txt", "new")

        // The content survives, so the file was renamed, not recreated empty.
        assertEquals("body", File(card, "new.txt").readText())
        assertFalse(File(card, "old.txt").exists())
    }

    @Test
    fun deleteOnTheCardRemovesAFolderWithItsContents() {
        granted()
        cardFile("trash/inner/a.txt")
        val activity = startOnCard()
        longPress(top(activity), "trash")
        menu(R.id.tv_delete)
        dialogClick(R.id.tv_delete)

        assertFalse(File(card, "trash").exists())
        assertFalse(shownNames(top(activity)).contains("trash"))
    }

    @Test
    fun copyFromDeviceStorageToTheCardThroughTheDestinationScreen() {
        granted()
        file("docs/a.txt", "aaa"); file("docs/sub/b.txt", "bbb"); cardFile("dest/keep.txt")
        val target = startTarget(Constants.FUNCTION_COPY, File(storage, "docs"))
        tap(target.view(R.id.layout_sd_card))
        tap(row(top(target), "dest"))
        tap(target.view(R.id.tv_function))

        // The copy rebuilds the docs tree under dest, keeps the source and ends the screen with
        // RESULT_OK.
        assertEquals("aaa", File(card, "dest/docs/a.txt").readText())
        assertEquals("bbb", File(card, "dest/docs/sub/b.txt").readText())
        assertTrue(File(storage, "docs/a.txt").exists())
        assertEquals(Activity.RESULT_OK, shadowOf(target).resultCode)
    }

    @Test
    fun aMoveOntoAFullCardKeepsTheSourceAndSaysSo() {
        granted()
        // Registered after insertCard's provider, it takes over the authority for this test.
        register(FullCardProvider::class.java)
        file("docs/a.txt", "aaa")
        val target = startTarget(Constants.FUNCTION_MOVE, File(storage, "docs"))
        tap(target.view(R.id.layout_sd_card))
        tap(target.view(R.id.tv_function))

        assertEquals("aaa", File(storage, "docs/a.txt").readText())
        // The failed move leaves the source in place and reports the failure.
        assertEquals(target.getString(R.string.failed_or_partially), toast())
    }

    @Test
    fun moveFromTheCardToDeviceStorage() {
        granted()
        cardFile("film.mp4", "frames"); dir("Movies")
        val target = startTarget(Constants.FUNCTION_MOVE, File(card, "film.mp4"))
        // The device storage shortcut on the destination screen switches its list to storage.
        tap(target.view(R.id.layout_internal))
        tap(row(top(target), "Movies"))
        tap(target.view(R.id.tv_function))

        assertEquals("frames", File(storage, "Movies/film.mp4").readText())
        // A move removes the source file from the card.
        assertFalse(File(card, "film.mp4").exists())
    }
}
