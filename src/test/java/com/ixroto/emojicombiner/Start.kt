/*
 * Boots the app from its manifest alone. The launcher intent names the activity class, which is
 * loaded by name and taken through setup; the settled screen is then drawn into a bitmap and
 * saved.
 */
package com.ixroto.emojicombiner

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import example.images.ImageServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app as its host would (README: `mvn -B -ntp test -Dtest=Start`): Robolectric creates the
 * manifest's application, the manifest's launcher activity is started with the image server
 * stand-in reachable, and a picture of the screen is saved to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        ImageServer.start()
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher)
            .setup().get()
        // Two seconds of looper time let the one-second ad answers arrive before the screen is
        // drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory, and the target folder must already exist;
        // PNG ignores the quality of 100.
        FileOutputStream("target/screen.png").use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
