package com.mitetro.vision

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as Android would, with Robolectric as the host: the manifest's launcher activity,
 * its screen's texts printed and a picture of it written to target/screen.png. Not a test (the
 * suite leaves it out by its name); run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree, so only texts on screen are listed.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // This is the launcher activity declared in the manifest; !! fails at once if there is
        // none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()

        val root = activity.window.decorView
        println("== ${activityClass.simpleName}: " + texts(root).filter { it.isNotBlank() }.joinToString(" | "))
        // Only a dialog still showing is printed, since the latest one may have been dismissed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("== Dialog: " + texts(it.window!!.decorView).filter { t -> t.isNotBlank() }.joinToString(" | "))
        }

        // setup() has laid out the window; createBitmap throws on a width or height of 0.
        val picture = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(picture))
        val file = File("target/screen.png")
        // PNG is lossless, so the quality of 100 is ignored.
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Picture: ${file.absolutePath}")
    }
}
