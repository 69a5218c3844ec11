/*
 * Checks the download button against Robolectric's DownloadManager shadow. Without the storage
 * grant the button only asks for the permission, and with it the button enqueues the mix currently
 * shown. A download removed midway must end the activity's polling thread cleanly. Downloads are
 * started and finished through download() and end() from TestHelpers.
 */
package com.ixroto.emojicombiner

import android.Manifest
import android.app.DownloadManager
import android.os.Environment
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    @Test
    fun withoutTheGrantTheButtonAsksForStorageAndDownloadsNothing() {
        val activity = launch()
        activity.view<View>(R.id.btnDescargar).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(101, asked.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions)
        // A requestCount of 0 means that nothing was enqueued, not even after the permission
        // prompt.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
    }

    @Test
    fun withTheGrantTheButtonDownloadsTheMixShownIntoPictures() {
        val activity = launch()
        val request = activity.download()
        // The pair shown at launch is 187 and 193, so the file is 187_193.png.
        assertEquals("https://images.example/mix/187_193.png", request.uri.toString())
        assertEquals("187_193.png", request.title)
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        assertEquals(File(pictures, "187_193.png").path, request.destination.path)
        assertFalse(request.allowedOverRoaming)
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.descargando), ShadowToast.getTextOfLatestToast())
        request.end(DownloadManager.STATUS_SUCCESSFUL, activity.getString(R.string.finalizado))
    }

    @Test
    fun aDownloadRemovedFromTheQueueEndsThePollingWithoutACrash() {
        val activity = launch()
        activity.download()
        var poller: Thread? = null
        // The polling runs on its own thread, found here by any stack frame whose method name
        // begins with descargar_url.
        idleUntil {
            poller = Thread.getAllStackTraces().keys.firstOrNull { thread ->
                thread.stackTrace.any { it.methodName.startsWith("descargar_url") }
            }
            poller != null
        }
        val thread = poller!!
        var crash: Throwable? = null
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        val downloads = activity.getSystemService(DownloadManager::class.java)!!
        // The newest id is requestCount - 1, as download() also assumes; after the removal, a
        // query for it finds no row.
        downloads.remove(shadowOf(downloads).requestCount - 1L)
        // Waits at most ten seconds: the thread must stop by itself and throw nothing that the
        // handler catches.
        thread.join(10_000)
        assertFalse(thread.isAlive)
        assertNull(crash)
    }
}
