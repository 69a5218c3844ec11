/*
 * Drives the rating panel and the ads through the stored launch count. launchAt stores a count
 * before launch, and the launch adds one, so launchAt(7) starts the activity at 8. The panel's
 * first question is answered with btn1opinion or btn2opinion; agreeing turns it into a second
 * question.
 */
package com.ixroto.emojicombiner

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OpinionAdsTest {

    private fun launchAt(stored: Int): MainActivity {
        EmojimixApp.prefs.saveIntOpinion(stored)
        return launch()
    }

    private fun MainActivity.panel() = view<View>(R.id.reOpinion).visibility

    private fun MainActivity.press(id: Int) = view<View>(id).performClick()

    private fun MainActivity.text(id: Int) = view<TextView>(id).text.toString()

    @Test
    fun yesTwiceStoresNoAndOpensTheStorePage() {
        val activity = launchAt(7)
        // The stored 7 becomes 8 at launch, a count at which the panel shows.
        assertEquals(View.VISIBLE, activity.panel())
        activity.press(R.id.btn1opinion)
        assertEquals(activity.getString(R.string.valorar), activity.text(R.id.tvAlert))
        assertEquals(activity.getString(R.string.ahora_no), activity.text(R.id.btn2opinion))
        activity.press(R.id.btn1opinion)
        // Agreeing twice stores "no", so the panel won't return, and it opens the app's store
        // page.
        assertEquals("no", EmojimixApp.prefs.getOpinion())
        assertEquals(View.GONE, activity.panel())
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=com.ixroto.emojicombiner", store.dataString)
    }

    @Test
    fun noAtTheFirstQuestionHidesThePanelForGood() {
        val activity = launchAt(13)
        assertEquals(View.VISIBLE, activity.panel())
        activity.press(R.id.btn2opinion)
        assertEquals(View.GONE, activity.panel())
        assertEquals("no", EmojimixApp.prefs.getOpinion())
        // 27 becomes 28 at launch; with "no" stored, the panel stays hidden.
        assertEquals(View.GONE, launchAt(27).panel())
    }

    @Test
    fun notNowResetsThePromptUntilTheNextMultipleOf14() {
        val activity = launchAt(7)
        activity.press(R.id.btn1opinion)
        activity.press(R.id.btn2opinion)
        assertEquals(View.GONE, activity.panel())
        assertEquals(activity.getString(R.string.gustar), activity.text(R.id.tvAlert))
        assertEquals(activity.getString(R.string.no), activity.text(R.id.btn2opinion))
        assertEquals("none", EmojimixApp.prefs.getOpinion())
        // Each press counts one even without the storage grant: from 8, five presses reach 13 with
        // the panel hidden, and the sixth reaches 14.
        repeat(5) { activity.press(R.id.btnDescargar) }
        assertEquals(View.GONE, activity.panel())
        activity.press(R.id.btnDescargar)
        assertEquals(14, EmojimixApp.prefs.getIntOpinion())
        assertEquals(View.VISIBLE, activity.panel())
    }

    @Test
    fun theBannerShowsOnceLoadedAndTheTenthActionLoadsAnInterstitial() {
        val activity = launchAt(8)
        // The banner stays gone until its load answers, one second after the request in the ads
        // stub.
        assertEquals(View.GONE, activity.view<View>(R.id.adView).visibility)
        activity.press(R.id.btnDescargar)
        // The launch makes the count 9 and this press makes it 10, which starts an interstitial
        // load; nothing has been shown yet, so nothing is logged.
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty())
        // One second of looper time lets both the banner load and the interstitial load answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.VISIBLE, activity.view<View>(R.id.adView).visibility)
        activity.press(R.id.btnDescargar)
        // The next press shows the loaded interstitial, which the ads stub records as one log
        // line.
        assertNotNull(ShadowLog.getLogsForTag("InterstitialAd").singleOrNull())
    }
}
