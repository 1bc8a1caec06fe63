/*
 * Maps a Permission to the string resource ID of its label on the create-event screen. A null or
 * unmatched value is logged. If SystemUtils.isNotReleaseBuild("release") returns true, it throws
 * IllegalStateException; otherwise it returns invalidResId (-1), which callers must check before
 * resolving it as a resource.
 */
package com.syvonex.player.ui.createEvent

import android.util.Log

import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.util.SystemUtils

import syvonex.socialgoal.R

object PermissionLabels {

    private val tag = PermissionLabels::class.java.simpleName

    val invalidResId = -1

    fun labelFor(permission: Permission?): Int {

        return when (permission) {
            Permission.ADMIN ->
                R.string.create_event_permission_label_admin_only
            Permission.CLUB ->
                R.string.create_event_permission_label_club_only
            Permission.ALL ->
                R.string.create_event_permission_label_public
            else -> {
                Log.e(tag, "Unknown permission")
                if (SystemUtils.isNotReleaseBuild("release"))
                    throw IllegalStateException("Unknown permission")
                invalidResId
            }
        }
    }
}
