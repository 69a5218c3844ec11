/*
 * Checks the main screen's starting state, the launch counter, the 213-emoji picker grid and back
 * navigation. Each test gets a fresh Robolectric application with empty preferences, so the
 * counter starts at 0. drawableOf identifies an image by the resource it was created from, so
 * pictures are compared by id, not by pixels.
 */
package com.ixroto.emojicombiner

import android.view.View
import android.widget.GridView
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun drawableOf(view: ImageView) = shadowOf(view.drawable).createdFromResId

    @Test
    fun launchShowsTheMainScreenAndCountsTheLaunch() {
        val activity = launch()
        val root = activity.view<View>(R.id.cPrincipal)
        assertEquals(View.VISIBLE, root.visibility)
        assertEquals(R.drawable.a187, drawableOf(activity.view(R.id.emoji01)))
        assertEquals(R.drawable.a193, drawableOf(activity.view(R.id.emoji02)))
        for (id in listOf(R.id.scrollEmojis, R.id.reOpinion, R.id.progressCircular, R.id.tvNoFusion)) {
            assertEquals(View.GONE, activity.view<View>(id).visibility)
        }
        // The first launch turns 0 into 1, and the second launch, which shares the same
        // preferences, makes it 2.
        assertEquals(1, EmojimixApp.prefs.getIntOpinion())
        launch()
        assertEquals(2, EmojimixApp.prefs.getIntOpinion())
    }

    @Test
    fun slotOneOpensTheGridOfAll213EmojisInOrder() {
        val activity = launch()
        activity.view<View>(R.id.emoji1).performClick()
        val grid = activity.view<GridView>(R.id.scrollEmojis)
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.cPrincipal).visibility)
        assertEquals(213, grid.adapter.count)
        for (p in 0 until 213) {
            // Position p shows drawable a(p+1), so position 0 is a1 and position 212 is a213;
            // getIdentifier gives 0 for a missing name, which fails the check.
            val expected = activity.resources.getIdentifier("a${p + 1}", "drawable", activity.packageName)
            assertEquals(expected, drawableOf(grid.adapter.getView(p, null, grid) as ImageView))
        }
    }

    @Test
    fun backOnTheGridReturnsToTheMainScreenAndBackThereLeaves() {
        val activity = launch()
        activity.view<View>(R.id.emoji2).performClick()
        // The first back only closes the grid; the second finishes the activity.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, activity.view<View>(R.id.cPrincipal).visibility)
        assertEquals(View.GONE, activity.view<View>(R.id.scrollEmojis).visibility)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
