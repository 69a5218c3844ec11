/*
 * Creates the single Prefs at application start, before any activity runs; reading prefs earlier
 * throws, since it is lateinit.
 */
package com.ixroto.emojicombiner

import android.app.Application

/**
 * The application named in the manifest. It opens the stored preferences that the main screen
 * reads through EmojimixApp.prefs.
 */
class EmojimixApp : Application() {

    companion object {
        lateinit var prefs: Prefs
    }

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(applicationContext)
    }
}
