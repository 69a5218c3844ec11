/*
 * Picks an emoji for one slot and checks three things: the slot shows that emoji, the result image
 * shows the server's mix of both slots, and the screen reacts when the server has no mix. Images
 * are compared by pixel: centre reads the middle of a bundled drawable, and centreOf reads the
 * middle of what an ImageView shows.
 */
package com.ixroto.emojicombiner

import android.app.DownloadManager
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.squareup.picasso.PicassoProvider
import example.images.ImageServer
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MixTest {

    @Before
    fun startTheHostParts() {
        // start does nothing once the server runs, so each test may call it.
        ImageServer.start()
        // Registers Picasso's provider under the package name plus .com.squareup.picasso, so that
        // Picasso has a context to load with.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.ixroto.emojicombiner.com.squareup.picasso")
    }

    private fun MainActivity.centre(drawable: String) =
        BitmapFactory.decodeResource(resources, resources.getIdentifier(drawable, "drawable", packageName))
            .let { it.getPixel(it.width / 2, it.height / 2) }

    private fun MainActivity.centreOf(id: Int) =
        (view<ImageView>(id).drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }

    private fun MainActivity.pickAndWait(slot: Int, position: Int) {
        val shown = if (slot == R.id.emoji1) R.id.emoji01 else R.id.emoji02
        pick(slot, position)
        assertEquals(View.VISIBLE, view<View>(R.id.progressCircular).visibility)
        // Waits for both the spinner to go and a bitmap to appear, since either may happen first.
        idleUntil { view<View>(R.id.progressCircular).visibility == View.GONE && centreOf(shown) != null }
        assertEquals(View.GONE, view<View>(R.id.progressCircular).visibility)
        // Grid position p is drawable a(p+1), so position 4 must show a5.
        assertEquals(centre("a${position + 1}"), centreOf(shown))
    }

    /** The server's mix: the left half of emoji a, the right half of emoji b. */
    private fun MainActivity.assertMixShown(a: Int, b: Int) {
        val bitmap = (view<ImageView>(R.id.emojiResultado).drawable as BitmapDrawable).bitmap
        // Quarter width and three-quarter width fall in the left and right halves, so their pixels
        // come from a and b.
        assertEquals(centre("a$a"), bitmap.getPixel(bitmap.width / 4, bitmap.height / 2))
        assertEquals(centre("a$b"), bitmap.getPixel(bitmap.width * 3 / 4, bitmap.height / 2))
        assertEquals(View.GONE, view<View>(R.id.tvNoFusion).visibility)
    }

    @Test
    fun pickForSlotOneLoadsTheMixWithSlotTwo() {
        val activity = launch()
        activity.pickAndWait(R.id.emoji1, 4)
        // Slot one now shows a5 and slot two keeps a193 from launch, so the mix is 5 then 193.
        activity.assertMixShown(5, 193)
        val request = activity.download()
        assertEquals("https://images.example/mix/5_193.png", request.uri.toString())
        request.end(DownloadManager.STATUS_SUCCESSFUL, activity.getString(R.string.finalizado))
    }

    @Test
    fun pickForSlotTwoLoadsTheMixWithSlotOne() {
        val activity = launch()
        activity.pickAndWait(R.id.emoji2, 10)
        activity.assertMixShown(187, 11)
    }

    @Test
    fun aPairWithoutMixShowsTheErrorImageAndLaterDownloadsTheFixedMix() {
        ImageServer.withoutImages += "9_193"
        val activity = launch()
        // Position 8 is a9, so the server is asked for 9_193 and answers 404.
        activity.pickAndWait(R.id.emoji1, 8)
        val error = activity.centre("error")
        idleUntil { activity.centreOf(R.id.emojiResultado) == error }
        assertEquals(error, activity.centreOf(R.id.emojiResultado))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.tvNoFusion).visibility)
        val request = activity.download()
        // After a failed mix the download asks for 1_1, and the test ends that download as failed.
        assertEquals("https://images.example/mix/1_1.png", request.uri.toString())
        request.end(DownloadManager.STATUS_FAILED, activity.getString(R.string.error))
    }
}
