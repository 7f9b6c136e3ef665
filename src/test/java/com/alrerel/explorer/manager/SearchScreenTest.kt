/*
 * Drives the search screen under Robolectric, using real folders and files made below the test
 * storage and checking only what the screen shows, starts or writes. Each test reaches
 * SearchActivity through startSearch, which follows the intent that the main screen's search
 * button starts. It then types a query with search, which returns the names in the list the screen
 * displays. Actions are played as a user would play them: taps, long presses, popup menu entries
 * and dialog buttons, with settle after each step whose work must finish before the next check.
 * Sort order and layout live in PreferenceUtils, so a test can set them before the screen starts
 * or read them afterwards.
 */
package com.alrerel.explorer.manager

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.alrerel.explorer.manager.adapters.SearchAdapter
import com.alrerel.explorer.manager.ui.activities.MainActivity
import com.alrerel.explorer.manager.ui.activities.SearchActivity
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest : AppTestSupport() {

    /** Opens the search screen from the main screen's search button. */
    private fun startSearch(): SearchActivity {
        val main = startMain()
        tap(main.get().view(R.id.im_search))
        val request = nextStarted()!!
        // Checking the class of the started intent proves that the search button itself leads
        // here, rather than a SearchActivity built by hand.
        assertEquals(SearchActivity::class.java.name, request.component!!.className)
        // The main screen is paused before the search screen is built, so only one activity is
        // resumed at a time.
        main.pause()
        // The search screen is built from the very intent the button started, so any extras the
        // main screen puts in it reach the screen.
        return Robolectric.buildActivity(SearchActivity::class.java, request).setup().get().also { settle() }
    }

    /**
     * Types the query, fires the keyboard's search action, and returns the names the list shows
     * afterwards, in screen order.
     */
    private fun search(activity: SearchActivity, query: String): List<String> {
        val edit = activity.findViewById<EditText>(R.id.edt_search)
        edit.setText(query)
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        settle()
        return results(activity)
    }

    private fun results(activity: SearchActivity) = shownNames(activity.view(R.id.rv_search))

    /**
     * The application context, where PreferenceUtils keeps the sort and layout choices that new
     * screens read.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun searchKeyListsEveryFileAndFolderWhoseNameContainsTheQuery() {
        // Matching ignores case: "Rep" finds report.pdf and the folder REPORTS, but not notes.txt,
        // Docs or Old. In name order report.pdf comes first, because '.' sorts before 's'.
        file("Docs/report.pdf"); dir("Old/REPORTS"); file("notes.txt")
        val activity = startSearch()

        assertEquals(listOf("report.pdf", "REPORTS"), search(activity, "Rep"))
        assertEquals(View.GONE, activity.view(R.id.tv_empty).visibility)

        // An empty query lists nothing and shows the no_file message. The cancel button below
        // instead clears the box and shows the enter_keyword prompt.
        assertEquals(emptyList<String>(), search(activity, ""))
        assertEquals(activity.getString(R.string.no_file), activity.text(R.id.tv_empty))

        search(activity, "rep")
        tap(activity.view(R.id.im_cancel_search))
        assertEquals("", activity.text(R.id.edt_search))
        assertEquals(emptyList<String>(), results(activity))
        assertEquals(activity.getString(R.string.enter_keyword), activity.text(R.id.tv_empty))
    }

    @Test
    fun categoryFiltersNarrowAndTogetherWidenTheResults() {
        // All five names contain "x". In name order xdir comes last, because '.' sorts before 'd'.
        // Each filter tap toggles one category, and the ticked categories add up. Document alone
        // gives x.pdf, and adding audio gives x.mp3 and x.pdf. Swapping document for image and
        // video gives the other three. The folder drops out as soon as any filter is on.
        file("x.pdf"); file("x.mp4"); file("x.jpg"); file("x.mp3"); dir("xdir")
        val activity = startSearch()
        assertEquals(listOf("x.jpg", "x.mp3", "x.mp4", "x.pdf", "xdir"), search(activity, "x"))

        tap(activity.view(R.id.layout_filter_document))
        assertEquals(listOf("x.pdf"), results(activity))
        tap(activity.view(R.id.layout_filter_audio))
        assertEquals(listOf("x.mp3", "x.pdf"), results(activity))
        tap(activity.view(R.id.layout_filter_document))
        tap(activity.view(R.id.layout_filter_image))
        tap(activity.view(R.id.layout_filter_video))
        assertEquals(listOf("x.jpg", "x.mp3", "x.mp4"), results(activity))
    }

    @Test
    fun hiddenFilesAppearOnlyWhileTheSettingIsOn() {
        // A name that starts with a dot stays out of the results until the show-hidden entry is
        // tapped, and tapping it again hides the name. Each toggle refreshes the current results
        // without a new search.
        file(".xh.txt"); file("xv.txt")
        val activity = startSearch()
        assertEquals(listOf("xv.txt"), search(activity, "x"))

        tap(activity.view(R.id.im_more))
        menu(R.id.tv_show_hidden_file)
        assertEquals(listOf(".xh.txt", "xv.txt"), results(activity))
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_show_hidden_file)
        assertEquals(listOf("xv.txt"), results(activity))
    }

    @Test
    fun theFourSortOrdersAreAppliedAndRemembered() {
        // setLastModified takes milliseconds. Sizes are 5, 3 and 1 bytes and times are 3000, 2000
        // and 1000 for ka, kb and Kc. Name order ignores case, so Kc.doc comes after kb.txt. Size
        // order puts the smallest first and date order the newest first. Type order follows the
        // extension: doc, pdf, txt.
        file("kb.txt", "xxx").setLastModified(1000)
        file("ka.pdf", "xxxxx").setLastModified(3000)
        file("Kc.doc", "x").setLastModified(2000)
        val activity = startSearch()
        assertEquals(listOf("ka.pdf", "kb.txt", "Kc.doc"), search(activity, "k"))

        val orders = listOf(R.id.layout_size to listOf("Kc.doc", "kb.txt", "ka.pdf"),
                R.id.layout_date_modified to listOf("ka.pdf", "Kc.doc", "kb.txt"),
                R.id.layout_type to listOf("Kc.doc", "ka.pdf", "kb.txt"),
                R.id.layout_name to listOf("ka.pdf", "kb.txt", "Kc.doc"))
        for ((entry, expected) in orders) {
            tap(activity.view(R.id.im_more))
            menu(R.id.tv_sort_by)
            dialogClick(entry)
            assertEquals(expected, results(activity))
        }
        // The last choice, size, must be stored in the preferences. A fresh SearchActivity built
        // without any intent must then apply it, so the sort is read when a screen starts.
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_sort_by)
        dialogClick(R.id.layout_size)
        assertEquals(Constants.SORT_BY_SIZE, PreferenceUtils.getSort(app))
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        settle()
        assertEquals(listOf("Kc.doc", "kb.txt", "ka.pdf"), search(again, "k"))
    }

    @Test
    fun sortByTypeKeepsFoldersInOrderToo() {
        // The folders are made out of order and have no extension, so type order must still fall
        // back to their names to give a, b, c.
        dir("c_dir"); dir("a_dir"); dir("b_dir")
        PreferenceUtils.setSort(app, Constants.SORT_BY_TYPE)
        assertEquals(listOf("a_dir", "b_dir", "c_dir"), search(startSearch(), "_dir"))
    }

    @Test
    fun aRecycledImageRowBoundToAnApkShowsTheApkIcon() {
        file("app.apk"); file("pic.jpg")
        val activity = startSearch()
        assertEquals(listOf("app.apk", "pic.jpg"), search(activity, "p"))
        // The pic.jpg row is rebound to position 0, app.apk, as a recycled holder would be. Its
        // thumbnail must switch to the APK icon resource rather than keep the image it showed.
        val picRow = activity.rvSearch.getChildViewHolder(row(activity.rvSearch, "pic.jpg")) as SearchAdapter.ViewHolder

        activity.mSearchAdapter.bindViewHolder(picRow, 0)
        settle()
        assertEquals(R.drawable.ic_apk, shadowOf(picRow.imThumbnail.drawable).createdFromResId)
    }

    @Test
    fun aLongPressOnARowBeingRemovedIsIgnored() {
        file("x1.txt")
        val activity = startSearch()
        search(activity, "x")
        // The adapter is emptied while the row's view still exists, so the long press lands on a
        // row with no item behind it, and no popup window may appear.
        val gone = row(activity.rvSearch, "x1.txt")

        activity.mSearchAdapter.updateData(ArrayList())
        gone.performLongClick()
        settle()
        assertEquals(null, shadowOf(app).latestPopupWindow)
    }

    @Test
    fun layoutFollowsTheStoredChoiceAndSwitchesFromTheMenu() {
        file("g.txt")
        // A stored false makes the screen start with a grid. The layout dialog's list entry swaps
        // the layout manager on the same RecyclerView, stores true and keeps the results.
        PreferenceUtils.setShowList(app, false)
        val activity = startSearch()
        search(activity, "g")
        val list = activity.findViewById<RecyclerView>(R.id.rv_search)
        assertTrue(list.layoutManager is GridLayoutManager)

        tap(activity.view(R.id.im_more))
        menu(R.id.tv_layout)
        dialogClick(R.id.layout_list)
        assertFalse(list.layoutManager is GridLayoutManager)
        assertTrue(PreferenceUtils.isShowList(app))
        assertEquals(listOf("g.txt"), results(activity))
    }

    @Test
    fun tappingAFileOpensItAndAFolderOpensThatFolder() {
        // Both doc.txt and the folder Docs match "doc". Tapping the file starts a chooser, while
        // tapping the folder starts the main screen with ACTION_GO_TO_PATH.
        file("Docs/inner/t.txt"); file("Docs/doc.txt")
        val activity = startSearch()
        search(activity, "doc")
        tap(row(activity.view(R.id.rv_search), "doc.txt"))
        assertEquals(Intent.ACTION_CHOOSER, nextStarted()!!.action)

        tap(row(activity.view(R.id.rv_search), "Docs"))
        val open = nextStarted()!!
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(Constants.ACTION_GO_TO_PATH, open.action)
        val folder = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        settle()
        // The opened folder lists the subfolder inner ahead of doc.txt, and its breadcrumbs run
        // from the open folder out to Storage. Back on that screen finishes it with RESULT_OK
        // instead of stepping up to Storage.
        assertEquals(listOf("inner", "doc.txt"), shownNames(top(folder)))
        assertEquals(listOf("Docs", "Storage"), crumbs(folder))
        folder.onBackPressed()
        assertTrue(folder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(folder).resultCode)
    }

    @Test
    fun longPressGoToFolderOpensTheParentFolder() {
        file("A/B/needle.txt")
        val activity = startSearch()
        search(activity, "needle")
        longPress(activity.view(R.id.rv_search), "needle.txt")
        menu(R.id.tv_go_to_folder)

        val open = nextStarted()!!
        // Go to folder passes the parent's absolute path in the pathGoTo extra. The main screen
        // then opens two levels down, with crumbs B, A, Storage.
        assertEquals(File(storage, "A/B").absolutePath, open.getStringExtra("pathGoTo"))
        val folder = Robolectric.buildActivity(MainActivity::class.java, open).setup().get()
        settle()
        assertEquals(listOf("needle.txt"), shownNames(top(folder)))
        assertEquals(listOf("B", "A", "Storage"), crumbs(folder))
    }

    @Test
    fun longPressRenameKeepsTheExtensionAndRefusesAnExistingName() {
        file("old.txt"); file("older.txt")
        val activity = startSearch()
        search(activity, "old")
        // Rename keeps the extension, so "older" becomes older.txt, which already exists, and a
        // toast refuses it. "oldest" becomes oldest.txt, and the results refresh for the same
        // query.
        rename(activity.view(R.id.rv_search), "old.txt", "older")
        assertEquals(activity.getString(R.string.file_has_been_exists), toast())
        rename(activity.view(R.id.rv_search), "old.txt", "oldest")
        assertTrue(File(storage, "oldest.txt").exists())
        assertEquals(listOf("older.txt", "oldest.txt"), results(activity))
    }

    @Test
    fun longPressRenameRefusesAnExistingNameInAFolderWithADot() {
        // The files have no extension and only their folder's name holds a dot. The clash must
        // still be found, and both files must keep their content.
        file("v1.2/memo_notes", "notes"); file("v1.2/memo_keep", "keep")
        val activity = startSearch()
        search(activity, "memo")
        rename(activity.view(R.id.rv_search), "memo_notes", "memo_keep")
        assertEquals(activity.getString(R.string.file_has_been_exists), toast())
        assertEquals("keep", File(storage, "v1.2/memo_keep").readText())
        assertTrue(File(storage, "v1.2/memo_notes").exists())
    }

    @Test
    fun longPressRenameOfAFolderReportsAFolder() {
        dir("old_dir")
        val activity = startSearch()
        search(activity, "old")
        rename(activity.view(R.id.rv_search), "old_dir", "new_dir")
        // Renaming a folder gives the folder-specific success message.
        assertEquals(activity.getString(R.string.rename_folder_success), toast())
        assertTrue(File(storage, "new_dir").isDirectory)
    }

    @Test
    fun longPressDeleteAsksShowsProgressAndReports() {
        file("del.txt"); file("delta.txt")
        val activity = startSearch()
        search(activity, "del")
        longPress(activity.view(R.id.rv_search), "del.txt")
        menu(R.id.tv_delete)
        // The first tv_delete is the popup entry and the second is the confirm dialog's button. A
        // LoadingDialog must have been shown and closed again, and the toast counts one success
        // and no failure. delta.txt also matched "del" and stays.
        dialogClick(R.id.tv_delete)

        assertTrue(ShadowDialog.getShownDialogs().any { it is LoadingDialog && !it.isShowing })
        assertEquals("1 success, 0 failure", toast())
        assertFalse(File(storage, "del.txt").exists())
        assertEquals(listOf("delta.txt"), results(activity))
    }

    @Test
    fun longPressMoveReloadsTheResultsAfterTheDestinationScreen() {
        file("mv.txt"); dir("dest")
        val activity = startSearch()
        search(activity, "mv")
        longPress(activity.view(R.id.rv_search), "mv.txt")
        menu(R.id.tv_move)
        // Here the move screen is only started. The test moves the file itself and hands back
        // RESULT_OK, after which the results load again and the details show the file's new path.
        val request = nextStarted()!!
        assertEquals(TargetActivity::class.java.name, request.component!!.className)
        assertEquals(Constants.FUNCTION_MOVE, request.getIntExtra("action", -1))

        assertTrue(File(storage, "mv.txt").renameTo(File(storage, "dest/mv.txt")))
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent())
        settle()
        longPress(activity.view(R.id.rv_search), "mv.txt")
        menu(R.id.tv_details)
        assertEquals("Path: Storage/dest/mv.txt", dialog().findViewById<TextView>(R.id.tv_file_path).text.toString())
    }

    @Test
    fun longPressShareAndDetailsBehaveAsOnTheMainScreen() {
        // 1024 bytes show as 1.00 kB, so the size text counts a kilobyte as 1024 bytes. Sharing a
        // file starts a chooser wrapping ACTION_SEND, while sharing a folder is refused with a
        // toast. Paths are shown below Storage, not as absolute paths.
        file("Docs/sh.pdf", "x".repeat(1024)); dir("shdir")
        val activity = startSearch()
        search(activity, "sh")
        longPress(activity.view(R.id.rv_search), "sh.pdf")
        menu(R.id.tv_share)
        assertEquals(Intent.ACTION_SEND, nextStarted()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        longPress(activity.view(R.id.rv_search), "shdir")
        menu(R.id.tv_share)
        assertEquals(activity.getString(R.string.cannot_share_folder), toast())

        longPress(activity.view(R.id.rv_search), "sh.pdf")
        menu(R.id.tv_details)
        val details = dialog() as DetailsDialog
        assertEquals("Path: Storage/Docs/sh.pdf", details.findViewById<TextView>(R.id.tv_file_path).text.toString())
        assertEquals("Size: 1.00 kB", details.findViewById<TextView>(R.id.tv_file_size).text.toString())
    }

    @Test
    fun menuSelectionDeletesTheTickedResults() {
        file("s1.txt"); file("s2.txt"); file("s3.txt")
        val activity = startSearch()
        // Before any search there is nothing to select, so choosing delete from the menu leaves
        // the selection toolbar hidden.
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_delete)
        assertEquals(View.GONE, activity.view(R.id.layout_toolbar_select).visibility)

        search(activity, "s")
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_delete)
        assertEquals(View.VISIBLE, activity.view(R.id.layout_toolbar_select).visibility)
        tap(row(activity.view(R.id.rv_search), "s2.txt"))
        assertEquals("1 " + activity.getString(R.string.file_selected), activity.text(R.id.tv_count_selected))
        assertTrue(activity.view(R.id.tv_function).isEnabled)
        tap(activity.view(R.id.layout_select_all))
        assertEquals("3 " + activity.getString(R.string.files_selected), activity.text(R.id.tv_count_selected))
        // Select all ticks all three, and tapping s2.txt again unticks it, so only s1.txt and
        // s3.txt are deleted. The results then refresh and selection mode ends.
        tap(row(activity.view(R.id.rv_search), "s2.txt"))
        tap(activity.view(R.id.tv_function))
        dialogClick(R.id.tv_delete)

        assertEquals(listOf("s2.txt"), storage.list()!!.toList())
        assertEquals(listOf("s2.txt"), results(activity))
        assertEquals(View.GONE, activity.view(R.id.layout_toolbar_select).visibility)
    }

    @Test
    fun menuSelectionCopyHandsTheTickedPathsToTheDestinationScreen() {
        file("c1.txt"); file("c2.txt")
        val activity = startSearch()
        search(activity, "c")
        tap(activity.view(R.id.im_more))
        menu(R.id.tv_copy)
        tap(row(activity.view(R.id.rv_search), "c1.txt"))
        tap(activity.view(R.id.tv_function))

        // The ticked files reach the destination screen as absolute paths in pathCollector, with
        // the copy action in the action extra.
        val request = nextStarted()!!
        assertEquals(Constants.FUNCTION_COPY, request.getIntExtra("action", -1))
        assertEquals(listOf(File(storage, "c1.txt").absolutePath), request.getStringArrayListExtra("pathCollector"))
    }
}
