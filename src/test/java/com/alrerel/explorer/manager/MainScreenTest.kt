/*
 * Drives MainActivity through its views as a user would. Each test writes files into the temporary
 * storage folder and starts the activity with startMain. It then taps rows, long-presses, picks
 * popup-menu entries and dialog buttons, settling the main looper after each step so that loaders
 * and AsyncTask jobs finish. Results are read from the shown lists, the breadcrumb, toasts, the
 * started intents and the files on disk. top() picks the folder shown last, so the same calls work
 * at the root and inside opened folders.
 */
package com.alrerel.explorer.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v4.content.ContextCompat
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alrerel.explorer.manager.ui.activities.MainActivity
import com.alrerel.explorer.manager.ui.activities.TargetActivity
import com.alrerel.explorer.manager.ui.dialogs.DetailsDialog
import com.alrerel.explorer.manager.ui.dialogs.LoadingDialog
import com.alrerel.explorer.manager.utils.Constants
import com.alrerel.explorer.manager.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTestSupport() {

    /**
     * Resolved on each access; it is the colour a chosen drawer shortcut's label takes.
     */
    private val accent get() = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.colorAccent)

    @Test
    fun startListsStorageFoldersFirstInNameOrder() {
        // The dot file stays hidden by default. Folders come first, then names in order with case
        // ignored: A_dir, b_dir, b.txt, C.txt.
        file("b.txt"); file("C.txt"); dir("b_dir"); dir("A_dir"); file(".hidden")
        val activity: MainActivity = startMain().get()

        assertEquals(listOf("A_dir", "b_dir", "b.txt", "C.txt"), shownNames(activity.view(R.id.layout_root_content)))
        // file() writes "x" by default, which is one byte, shown as "1 byte".
        assertEquals("1 byte", row(activity.view(R.id.layout_root_content), "b.txt").findViewById<TextView>(R.id.tv_size).text.toString())
        // Only the unit is checked, because the free space depends on the host.
        assertTrue(activity.text(R.id.tv_device_available).contains("GB"))
        // No card volume is reported in this class, so the SD entry stays hidden.
        assertEquals(View.GONE, activity.view(R.id.layout_sd_card_storage).visibility)
        assertEquals(View.GONE, activity.view(R.id.layout_ads).visibility)
    }

    @Test
    fun aDenialAsksAgainUntilTheSystemNoLongerShowsThePrompt() {
        val asked = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*asked)
        val activity = startMain().get()
        // These are the extras of the system permission screen's result: the names asked for and a
        // denial for each.
        val denied = Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // Each call answers the newest permission request the activity started with the denial.
        // The call also consumes that request.
        val deny = { shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, denied) }

        // While the system would still show a rationale, the denial makes the app request again,
        // which gives the second deny() a request to answer.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(asked[0], true)
        deny()
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(asked[0], false)
        deny()
        // Once the rationale flag is false, the second denial starts no new request.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun browseOpensFoldersWithBreadcrumbAndGoesBackUp() {
        // file() creates the parent folders, so both a and a/b exist.
        file("a/b/f.txt"); file("a/e.txt")
        val activity = startMain().get()

        tap(row(top(activity), "a"))
        assertEquals(listOf("b", "e.txt"), shownNames(top(activity)))
        tap(row(top(activity), "b"))
        assertEquals(listOf("f.txt"), shownNames(top(activity)))
        // The breadcrumb lists the current folder first and ends with the root, labelled
        // "Storage".
        assertEquals(listOf("b", "a", "Storage"), crumbs(activity))

        // Tapping the root crumb drops every pushed folder, leaving an empty back stack.
        crumb(activity, "Storage")
        assertEquals(listOf("Storage"), crumbs(activity))
        assertEquals(0, activity.supportFragmentManager.backStackEntryCount)

        tap(row(top(activity), "a")); tap(row(top(activity), "b"))
        // The go-parent button leaves b and shows a again, as back would.
        tap(activity.view(R.id.im_go_parent))
        assertEquals(listOf("b", "e.txt"), shownNames(top(activity)))
        // onBackPressed is called directly, not through tap, so settle must follow by hand.
        activity.onBackPressed(); settle()
        assertEquals(listOf("a"), shownNames(top(activity)))
        assertEquals(listOf("Storage"), crumbs(activity))
    }

    @Test
    fun aBreadcrumbTappedWhileItsListIsBeingReplacedIsIgnored() {
        dir("a/b")
        val activity = startMain().get()
        tap(row(top(activity), "a"))
        val list = activity.findViewById<RecyclerView>(R.id.rv_quick_folder)
        val crumbA = (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.toString() == "a" }

        // The crumb list is replaced with the root alone while the old "a" row is still attached.
        // The click on that row must not navigate, so the list of a (just b) stays on top.
        activity.mQuickFolderAdapter.updateData(arrayListOf(storage))
        crumbA.performClick()
        settle()
        assertEquals(listOf("b"), shownNames(top(activity)))
    }

    @Test
    fun backTwiceWithinOneAndAHalfSecondsAtTheRootLeaves() {
        val activity = startMain().get()
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.press_back_again), toast())
        assertFalse(activity.isFinishing)
        // 8 settles of 6 × 50 ms give 2.4 s of looper time, past the 1.5 s window. The next back
        // counts as a first press again.
        repeat(8) { settle() }
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun drawerShortcutsOpenStandardFoldersAndHighlightThem() {
        file("Download/x.pdf"); file("Music/y.mp3")
        val activity = startMain().get()
        // The shortcut's second child is its label. The label takes the accent colour while this
        // shortcut is chosen and turns black when another shortcut is chosen.
        val download = activity.findViewById<android.view.ViewGroup>(R.id.layout_download)

        tap(download)
        assertEquals(listOf("x.pdf"), shownNames(top(activity)))
        assertEquals(listOf("Download", "Storage"), crumbs(activity))
        assertEquals(accent, (download.getChildAt(1) as TextView).currentTextColor)

        tap(activity.view(R.id.layout_audio))
        assertEquals(listOf("y.mp3"), shownNames(top(activity)))
        assertEquals(Color.BLACK, (download.getChildAt(1) as TextView).currentTextColor)
    }

    @Test
    fun tappingAFileOpensAChooserForItsType() {
        file("notes.txt")
        val activity = startMain().get()
        tap(row(top(activity), "notes.txt"))

        // The app starts a chooser that wraps a VIEW intent for the file.
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The MIME type follows the .txt extension.
        assertEquals("text/plain", view.type)
        assertEquals(File(storage, "notes.txt").absolutePath, view.data!!.path)
    }

    @Test
    fun renameFromLongPressKeepsTheExtension() {
        file("old.txt"); file("taken.txt")
        val activity = startMain().get()

        // An empty name only gives a toast. "taken" becomes taken.txt, which already exists, so
        // old.txt is kept.
        rename(top(activity), "old.txt", "")
        assertEquals(activity.getString(R.string.please_enter_file_name), toast())
        rename(top(activity), "old.txt", "taken")
        assertEquals(activity.getString(R.string.file_has_been_exists), toast())
        assertTrue(File(storage, "old.txt").exists())
        rename(top(activity), "old.txt", "new")
        assertEquals(activity.getString(R.string.rename_file_success), toast())
        assertTrue(File(storage, "new.txt").exists())
        // The list is refreshed after the rename and stays in name order.
        assertEquals(listOf("new.txt", "taken.txt"), shownNames(top(activity)))
    }

    @Test
    fun renameRefusesAnExistingNameInAFolderWithADot() {
        // Neither file has an extension, while the folder name has a dot. The clash with memo_keep
        // must still be found, and memo_keep's content must stay as it was.
        file("v1.2/memo_notes", "notes"); file("v1.2/memo_keep", "keep")
        val activity = startMain().get()
        tap(row(top(activity), "v1.2"))

        rename(top(activity), "memo_notes", "memo_keep")
        assertEquals(activity.getString(R.string.file_has_been_exists), toast())
        assertEquals("keep", File(storage, "v1.2/memo_keep").readText())
        assertTrue(File(storage, "v1.2/memo_notes").exists())
    }

    @Test
    fun renameOfAFolderReportsAFolder() {
        dir("old_dir")
        val activity = startMain().get()

        rename(top(activity), "old_dir", "new_dir")
        // Renaming a folder gives the folder message, not the file message.
        assertEquals(activity.getString(R.string.rename_folder_success), toast())
        assertTrue(File(storage, "new_dir").isDirectory)
    }

    @Test
    fun deleteFromLongPressAsksShowsProgressAndRemovesTheFolder() {
        file("gone/inner/deep.txt"); file("stays.txt")
        val activity = startMain().get()

        longPress(top(activity), "gone")
        menu(R.id.tv_delete)
        dialogClick(R.id.tv_delete)

        // The loading dialog is shown during the delete and no longer showing when it is done.
        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog })
        assertFalse(ShadowDialog.getShownDialogs().first { it is LoadingDialog }.isShowing)
        assertEquals(activity.getString(R.string.delete_folder_success), toast())
        assertFalse(File(storage, "gone").exists())
        assertEquals(listOf("stays.txt"), shownNames(top(activity)))
    }

    @Test
    fun deletingAFolderThatIsAlreadyGoneReportsAFailure() {
        dir("gone")
        val activity = startMain().get()
        // The folder is removed behind the app's back after it was listed, so its row is still
        // there to long-press.
        assertTrue(File(storage, "gone").delete())
        longPress(top(activity), "gone")
        menu(R.id.tv_delete)
        dialogClick(R.id.tv_delete)
        assertEquals(activity.getString(R.string.delete_file_failure), toast())
    }

    @Test
    fun leavingWhileAFolderIsBeingDeletedEndsTheDeleteQuietly() {
        file("a/gone/x.txt")
        val controller = startMain()
        tap(row(top(controller.get()), "a"))
        longPress(top(controller.get()), "gone")
        menu(R.id.tv_delete)
        // No settle after this click: what the delete left queued on the main looper runs only
        // after the activity is destroyed. The folder is still removed and the success toast is
        // still shown.
        dialog().findViewById<View>(R.id.tv_delete).performClick()

        controller.pause().stop().destroy()
        settle()
        assertFalse(File(storage, "a/gone").exists())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.delete_folder_success), toast())
    }

    @Test
    fun shareSendsFilesAndRefusesFoldersAndHiddenFiles() {
        file("pic.jpg"); dir("folder"); file(".secret")
        // The setting is saved before the start, so .secret is listed and can be long-pressed.
        PreferenceUtils.setShowHiddenFile(RuntimeEnvironment.getApplication(), true)
        val activity = startMain().get()

        longPress(top(activity), "pic.jpg")
        menu(R.id.tv_share)
        val chooser = nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("image/jpeg", send.type)

        longPress(top(activity), "folder")
        menu(R.id.tv_share)
        assertEquals(activity.getString(R.string.cannot_share_folder), toast())
        longPress(top(activity), ".secret")
        menu(R.id.tv_share)
        assertEquals(activity.getString(R.string.cannot_share_the_hidden_file), toast())
        // Neither refusal started anything.
        assertEquals(null, nextStarted())
    }

    @Test
    fun detailsShowNameSizePathAndDate() {
        // 2048 bytes are shown as "2.00 kB". The path is given from the root, labelled "Storage".
        file("Download/report.pdf", "x".repeat(2048))
        val activity = startMain().get()
        tap(row(top(activity), "Download"))

        longPress(top(activity), "report.pdf")
        menu(R.id.tv_details)
        val details = dialog() as DetailsDialog
        assertEquals("Name: report.pdf", (details.findViewById<TextView>(R.id.tv_file_name)).text.toString())
        assertEquals("Size: 2.00 kB", (details.findViewById<TextView>(R.id.tv_file_size)).text.toString())
        assertEquals("Path: Storage/Download/report.pdf", (details.findViewById<TextView>(R.id.tv_file_path)).text.toString())
        // Only the shape of the time and date is checked, since the modified time depends on the
        // run.
        assertTrue((details.findViewById<TextView>(R.id.tv_file_last_modified)).text.matches(Regex("Last modified: \\d\\d:\\d\\d:\\d\\d \\d\\d/\\d\\d/\\d{4}")))
    }

    @Test
    fun moveAndCopyFromLongPressOpenTheDestinationScreenForThatItem() {
        file("a.txt")
        val activity = startMain().get()
        longPress(top(activity), "a.txt")
        menu(R.id.tv_move)
        var started = nextStarted()!!
        assertEquals(TargetActivity::class.java.name, started.component!!.className)
        // -1 is the fallback, so a missing extra fails the check.
        assertEquals(Constants.FUNCTION_MOVE, started.getIntExtra("action", -1))
        // pathCollector carries absolute paths.
        assertEquals(arrayListOf(File(storage, "a.txt").absolutePath), started.getStringArrayListExtra("pathCollector"))

        longPress(top(activity), "a.txt")
        menu(R.id.tv_copy)
        started = nextStarted()!!
        assertEquals(Constants.FUNCTION_COPY, started.getIntExtra("action", -1))
    }

    @Test
    fun newFolderProposesAFreeNameAndTheFolderAppears() {
        // "New folder" is already taken, so the proposal gets the suffix " (1)".
        dir("New folder")
        val activity = startMain().get()
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_new_folder)
        assertEquals("New folder (1)", dialog().findViewById<EditText>(R.id.edt_folder_name).text.toString())
        dialogClick(R.id.tv_create)
        assertTrue(File(storage, "New folder (1)").isDirectory)
        assertEquals(listOf("New folder", "New folder (1)"), shownNames(top(activity)))
    }

    @Test
    fun showHiddenFilesMakesDotFilesAppearAndDisappear() {
        file(".dot"); file("plain.txt")
        val activity = startMain().get()
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_show_hidden_file)
        assertEquals(listOf(".dot", "plain.txt"), shownNames(top(activity)))

        tap(activity.view(R.id.im_more))
        // After hidden files are shown, the menu entry's label changes to the opposite choice.
        assertEquals(activity.getString(R.string.do_not_show_hidden_file),
                shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<TextView>(R.id.tv_show_hidden_file).text.toString())
        menu(R.id.tv_show_hidden_file)
        assertEquals(listOf("plain.txt"), shownNames(top(activity)))
    }

    @Test
    fun gridLayoutSwitchesEveryOpenList() {
        file("a/b.txt")
        val activity = startMain().get()
        tap(row(top(activity), "a"))
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_layout)
        // The grid choice is saved and applied both to the root list and to the pushed folder's
        // list.
        dialogClick(R.id.layout_grid)

        assertFalse(PreferenceUtils.isShowList(activity))
        // Takes the first RecyclerView found under each content view.
        for (root in listOf(activity.view(R.id.layout_root_content), top(activity))) {
            val list = findAll(root, android.support.v7.widget.RecyclerView::class.java).first()
            assertTrue(list.layoutManager is android.support.v7.widget.GridLayoutManager)
        }
    }

    @Test
    fun sortBySizeReordersEveryOpenListAndIsRemembered() {
        // The big files are 300 bytes and the small ones 1 byte. Folder a still comes first.
        file("big.txt", "x".repeat(300)); file("small.txt", "x"); file("a/big2.txt", "x".repeat(300)); file("a/small2.txt", "x")
        val controller = startMain()
        val activity = controller.get()
        tap(row(top(activity), "a"))
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_sort_by)
        dialogClick(R.id.layout_size)

        assertEquals(listOf("a", "small.txt", "big.txt"), shownNames(activity.view(R.id.layout_root_content)))
        assertEquals(listOf("small2.txt", "big2.txt"), shownNames(top(activity)))
        assertEquals(Constants.SORT_BY_SIZE, PreferenceUtils.getSort(activity))

        // A new activity reads the saved sort order on start.
        controller.pause().stop().destroy()
        assertEquals(listOf("a", "small.txt", "big.txt"), shownNames(startMain().get().view(R.id.layout_root_content)))
    }

    @Test
    fun deleteSelectionTicksCountsSelectsAllAndDeletes() {
        file("a.txt"); file("b.txt"); file("c.txt")
        val activity = startMain().get()
        // The delete button enters selection mode with delete as the function.
        tap(activity.view(R.id.im_delete))
        assertEquals(View.VISIBLE, activity.view(R.id.layout_toolbar_select).visibility)

        tap(row(top(activity), "a.txt"))
        // The word "file_selected" is used for 0 and 1 selected, and "files_selected" for 3. The
        // function button is disabled at 0.
        assertEquals("1 " + activity.getString(R.string.file_selected), activity.text(R.id.tv_count_selected))
        assertTrue(activity.view(R.id.tv_function).isEnabled)
        tap(row(top(activity), "a.txt"))
        assertEquals("0 " + activity.getString(R.string.file_selected), activity.text(R.id.tv_count_selected))
        assertFalse(activity.view(R.id.tv_function).isEnabled)

        tap(activity.view(R.id.layout_select_all))
        assertEquals("3 " + activity.getString(R.string.files_selected), activity.text(R.id.tv_count_selected))
        assertEquals(activity.getString(R.string.deselect_all), activity.text(R.id.tv_select_all))
        tap(activity.view(R.id.tv_function))
        dialogClick(R.id.tv_delete)

        // All three files are gone from disk and from the list, and the normal toolbar is back.
        assertEquals(emptyList<String>(), storage.list()!!.toList())
        assertEquals(emptyList<String>(), shownNames(top(activity)))
        assertEquals(View.VISIBLE, activity.view(R.id.layout_toolbar).visibility)
    }

    @Test
    fun moveSelectionFromTheMenuHandsTheTickedPathsToTheDestinationScreen() {
        file("a.txt"); file("b.txt"); file("c.txt")
        val activity = startMain().get()
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_move)
        // Choosing move from the menu labels the function button "move".
        assertEquals(activity.getString(R.string.move), activity.text(R.id.tv_function))
        tap(row(top(activity), "a.txt")); tap(row(top(activity), "c.txt"))
        tap(activity.view(R.id.tv_function))

        val started = nextStarted()!!
        assertEquals(TargetActivity::class.java.name, started.component!!.className)
        assertEquals(Constants.FUNCTION_MOVE, started.getIntExtra("action", -1))
        // Compared as a set, since the order of the ticked paths is not fixed.
        assertEquals(setOf("a.txt", "c.txt"), started.getStringArrayListExtra("pathCollector")!!.map { File(it).name }.toSet())
    }

    @Test
    fun cancelLeavesSelectionModeAndClearsTheTicks() {
        file("a.txt")
        val activity = startMain().get()
        tap(activity.view(R.id.im_delete))
        tap(row(top(activity), "a.txt"))
        tap(activity.view(R.id.tv_cancel_function))
        assertEquals(View.GONE, activity.view(R.id.layout_toolbar_select).visibility)

        tap(activity.view(R.id.im_delete))
        // Entering selection mode again shows no tick left from before.
        assertFalse((row(top(activity), "a.txt").findViewById<android.widget.CompoundButton>(R.id.toggle_select)).isChecked)
        // Back leaves selection mode without deleting anything.
        activity.onBackPressed()
        assertEquals(View.GONE, activity.view(R.id.layout_toolbar_select).visibility)
        assertTrue(File(storage, "a.txt").exists())
    }
}
