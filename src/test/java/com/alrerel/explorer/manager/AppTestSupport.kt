package com.alrerel.explorer.manager

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.alrerel.explorer.manager.ui.activities.MainActivity
import com.alrerel.explorer.manager.ui.activities.TargetActivity
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.File
import java.time.Duration

/**
 * Points external storage at a fresh folder, grants the storage permissions as a user would and
 * runs AsyncTask work on the calling thread, so that idling the main looper finishes each job.
 * The screen is tall enough for every row of a test's lists to be laid out.
 */
@Config(qualifiers = "w480dp-h1600dp")
abstract class AppTestSupport {
    @get:Rule
    val temp = TemporaryFolder()

    lateinit var storage: File

    @Before
    fun setUpStorage() {
        storage = temp.newFolder("storage")
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
    }

    fun file(path: String, text: String = "x"): File =
            File(storage, path).apply { parentFile.mkdirs(); writeText(text) }

    fun dir(path: String): File = File(storage, path).apply { mkdirs() }

    /** Runs what the main looper has queued, frames and short delays included. */
    fun settle() {
        repeat(6) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    fun startMain(intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle()
        return controller
    }

    /** The names that a file list under [root] shows, in order. */
    fun shownNames(root: View): List<String> {
        val list = findAll(root, RecyclerView::class.java).first { it.id == R.id.rv_storage || it.id == R.id.rv_search }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    fun <T : View> findAll(root: View, type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(root)) found.add(type.cast(root))
        if (root is ViewGroup) (0 until root.childCount).forEach { found.addAll(findAll(root.getChildAt(it), type)) }
        return found
    }

    /** The row of a list under [root] whose name is [name]. */
    fun row(root: View, name: String): View {
        var v: View = findAll(root, TextView::class.java).first { it.id == R.id.tv_name && it.text.toString() == name }
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    fun Activity.view(id: Int): View = findViewById(id)

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** The view of the folder on top: the last pushed folder, else the storage root. */
    fun top(activity: Activity): View {
        val pushed = activity.findViewById<ViewGroup>(R.id.layout_content)
        return if (pushed.childCount > 0) pushed.getChildAt(pushed.childCount - 1) else activity.view(R.id.layout_root_content)
    }

    /** The breadcrumb's names, the current folder first. */
    fun crumbs(activity: Activity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.rv_quick_folder)
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
                .map { (it as TextView).text.toString() }
    }

    fun crumb(activity: Activity, name: String) {
        val list = activity.findViewById<RecyclerView>(R.id.rv_quick_folder)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text.toString() == name }.performClick()
        settle()
    }

    fun tap(view: View) {
        view.performClick()
        settle()
    }

    fun longPress(root: View, name: String) {
        row(root, name).performLongClick()
        settle()
    }

    /** Clicks an entry of the popup menu that is showing. */
    fun menu(id: Int) {
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id))
    }

    fun dialog(): android.app.Dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()

    fun dialogClick(id: Int) = tap(dialog().findViewById(id))

    fun toast(): String? = org.robolectric.shadows.ShadowToast.getTextOfLatestToast()

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Renames a listed item through its long-press menu and the rename dialog. */
    fun rename(root: View, name: String, newName: String) {
        longPress(root, name)
        menu(R.id.tv_rename)
        dialog().findViewById<EditText>(R.id.edt_folder_name).setText(newName)
        dialogClick(R.id.tv_rename)
    }

    /** The launch of the destination screen to move or copy [sources]. */
    fun targetIntent(action: Int, vararg sources: File): Intent =
            Intent(RuntimeEnvironment.getApplication(), TargetActivity::class.java).putExtra("action", action)
                    .putExtra("pathCollector", ArrayList(sources.map { it.absolutePath }))

    /** The destination screen, launched to move or copy [sources]. */
    fun startTarget(action: Int, vararg sources: File): TargetActivity =
            Robolectric.buildActivity(TargetActivity::class.java, targetIntent(action, *sources)).setup().get().also { settle() }
}
