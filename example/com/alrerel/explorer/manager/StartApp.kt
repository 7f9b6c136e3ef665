/*
 * Runs the app once against a real folder and asserts nothing. It points external storage at the
 * -Dstorage folder, grants both storage permissions and launches MainActivity. It then lets
 * loading finish, prints the row names of the storage root list and draws the whole window into a
 * PNG file.
 */
package com.alrerel.explorer.manager

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.alrerel.explorer.manager.ui.activities.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.nio.file.Paths
import java.time.Duration

/**
 * Starts the app the way the host would: external storage is the folder given as -Dstorage,
 * the storage permissions are granted, MainActivity is launched; then it prints the names that
 * the list shows and saves the screen as -Dscreenshot (default target/screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        // error() throws IllegalStateException, so the run stops before anything is set up when
        // the property is missing.
        val storage = System.getProperty("storage") ?: error("give -Dstorage=<folder>")
        // toAbsolutePath resolves a relative -Dstorage value against the working directory.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath())
        // The permissions are granted before the activity is built, so its start already sees them
        // as given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        // 50 rounds of 20 ms real sleep let work on other threads run. Each round also advances
        // the paused main looper 50 ms and runs what is due, which is 1 s of real time and 2.5 s
        // of looper time in all.
        for (i in 0 until 50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        val list = activity.findViewById<android.view.View>(R.id.layout_root_content)
                .findViewById<RecyclerView>(R.id.rv_storage)
        // childCount counts only the rows laid out, not every item of the adapter.
        for (i in 0 until list.childCount) {
            println(list.getChildAt(i).findViewById<TextView>(R.id.tv_name).text)
        }
        val root = activity.window.decorView
        // The decor view has its size from layout; createBitmap throws if the width or height is
        // zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File(System.getProperty("screenshot") ?: "target/screen.png")
        // PNG is lossless, so the quality value 100 has no effect on the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to ${out.absolutePath}")
    }
}
