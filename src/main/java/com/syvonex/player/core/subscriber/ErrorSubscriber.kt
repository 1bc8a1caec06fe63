/*
 * An Rx-style subscriber that sends every error to an ErrorProcessor. It holds the view only
 * weakly, so the subscription does not keep the view alive. The secondary constructor uses the
 * application's config as the processor.
 */
package com.syvonex.player.core.subscriber

import android.util.Log
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import java.lang.ref.WeakReference

open class ErrorSubscriber<T> @JvmOverloads constructor(presentation: BaseView?,
                              protected val tag: String,
                              private val exceptionProcessor: ErrorProcessor,
                              private val showErrors: Boolean = false) : BaseSubscriber<T>() {
    @JvmOverloads constructor(presentation: BaseView?,
                tag: String = DEFAULT_CLASS_TAG,
                showErrors: Boolean = false) : this(presentation, tag, SyvonexApplicationCore.getInstance().config, showErrors)
    /**
     * After the view is collected, this yields null, and handleError then skips all view calls.
     */
    private val presentationRef = WeakReference(presentation)

    protected fun getPresentation() = presentationRef.get()

    override fun onError(e: Throwable) {
        e?.printStackTrace()
        // Always logged under the fixed class tag, whatever tag was passed in.
        Log.e(DEFAULT_CLASS_TAG, e.toString())
        // The Boolean result of handleError is ignored here.
        exceptionProcessor.handleError(e, getPresentation(), tag, showErrors)
    }

    companion object Defaults {
        private const val DEFAULT_CLASS_TAG: String = "DefaultErrorSubscriber"
    }
}
