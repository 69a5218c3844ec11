/*
 * Shared steps for the Robolectric tests; download and end go together, one enqueuing through the
 * button and the other setting the final status that the activity polls for.
 */
package com.ixroto.emojicombiner

import android.Manifest
import android.app.DownloadManager
import android.os.Looper
import android.view.View
import android.widget.GridView
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * setup takes the activity through create, start, resume and visible, so each call counts one
 * launch.
 */
fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * !! turns a missing id into a NullPointerException at the call.
 */
fun <T : View> MainActivity.view(id: Int): T = findViewById<T>(id)!!

fun MainActivity.pick(slot: Int, position: Int) {
    view<View>(slot).performClick()
    // The slot click opens the grid; the item click passes no view, only the position and its id.
    view<GridView>(R.id.scrollEmojis).performItemClick(null, position, position.toLong())
}

/** Runs the main looper on Robolectric's clock while other threads (Picasso, Glide, downloads) work. */
fun idleUntil(done: () -> Boolean) {
    // Runs at most 500 rounds, about 25 s of looper time, and returns quietly on timeout, so
    // callers assert afterwards.
    repeat(500) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(20)
    }
}

/** Presses the download button (the storage grant given) and returns the download it enqueued. */
fun MainActivity.download(): ShadowDownloadManager.ShadowRequest {
    shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    view<View>(R.id.btnDescargar).performClick()
    val downloads = shadowOf(getSystemService(DownloadManager::class.java))
    // The newest request has id requestCount - 1.
    return shadowOf(downloads.getRequest(downloads.requestCount - 1L))
}

/** Gives the download its final status, which ends the activity's polling, and waits for the toast. */
fun ShadowDownloadManager.ShadowRequest.end(status: Int, toast: String) {
    this.status = status
    idleUntil { ShadowToast.getTextOfLatestToast() == toast }
    assertEquals(toast, ShadowToast.getTextOfLatestToast())
}
