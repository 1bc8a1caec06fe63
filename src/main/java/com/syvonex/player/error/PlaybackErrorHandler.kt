/*
 * Maps a playback failure to a user-facing message and shows it on the view. It checks the error
 * and at most one cause, taking the first type that matches. An unmatched error keeps the generic
 * cannot-play message. When view is null it returns false and shows nothing.
 */
package com.syvonex.player.error

import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.syvonex.player.core.StringResolver
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.util.Settings
import syvonex.socialgoal.R
import java.io.IOException

class PlaybackErrorHandler(messageProvider: StringResolver, prefs: Settings) : AuthErrorHandler(messageProvider, prefs) {

    override fun handleError(error: Throwable?, view: BaseView?, tag: String?, retry: Boolean): Boolean {
        var errorMessage = messageProvider.resolveString(R.string.error_cant_play_video)
        var attempt = 0
        var err = error
        // attempt++ < 2 admits two passes: the error itself (attempt 0) and its cause (attempt 1);
        // a deeper cause is never examined.
        while (err != null && attempt++ < 2) {
            // Order matters: in ExoPlayer, InvalidResponseCodeException and ParserException are
            // both IOExceptions, so the IOException check must stay last or it would hide the more
            // specific messages.
            if (err is HttpDataSource.InvalidResponseCodeException) {
                errorMessage = messageProvider.resolveString(R.string.error_file_not_found)
                break
            }

            if (err is ParserException) {
                errorMessage = messageProvider.resolveString(R.string.error_parse_playlist)
                break
            }

            if (err is IOException) {
                errorMessage = messageProvider.resolveString(R.string.error_stream_unavailable)
                break
            }
            err = err.cause
        }
        return when (view) {
            null -> false
            else -> {
                view.showError(errorMessage)
                true
            }
        }
    }
}
