/*
 * Wraps the private SharedPreferences file "emojimix" and reads each key with a default, so a
 * fresh install gives "none" and 0.
 */
package com.ixroto.emojicombiner

import android.content.Context

/**
 * The rating answer ("none" until the user says "no") and the counter of launches, picks and
 * downloads, kept in SharedPreferences.
 */
class Prefs(context: Context) {

    private val storage = context.getSharedPreferences("emojimix", Context.MODE_PRIVATE)

    fun getOpinion(): String = storage.getString("opinion", "none")!!

    fun saveOpinion(opinion: String) {
        storage.edit().putString("opinion", opinion).apply()
    }

    fun getIntOpinion(): Int = storage.getInt("int_opinion", 0)

    /**
     * apply makes the new count readable at once and writes it to disk in the background.
     */
    fun saveIntOpinion(i_opinion: Int) {
        storage.edit().putInt("int_opinion", i_opinion).apply()
    }
}
