/*
 * Saves the clips count into the given SharedPreferences under one key, replacing any earlier
 * value; apply writes asynchronously.
 */
package com.syvonex.player.presentation.clips

import android.content.SharedPreferences
import com.syvonex.player.core.presentation.panorama.clips.CountStorage

class ClipsCountPreferences(private val preferences: SharedPreferences) : CountStorage {

  companion object {
    private const val CLIPS_COUNT = "ClipsCount"
  }

  override fun saveCount(count: Int) {
    preferences.edit().putInt(CLIPS_COUNT, count).apply()
  }
}
