/*
 * Base for fragments: in onCreate it gets a service locator from the application core and takes
 * its exception logger, then logs lifecycle steps under a tag that each subclass builds in
 * createFragmentTag. The tag is rebuilt in onCreateView and again in onStart, so onStop and
 * onDestroyView log with the latest value. On view teardown it releases any unbinder a subclass
 * stored and clears the view cache.
 */
package com.syvonex.player.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.Unbinder
import com.syvonex.player.core.SyvonexApplicationCore
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.util.ExceptionLogger

abstract class BaseFragment : Fragment() {
    
    protected var unbinder: Unbinder? = null
    private var cachedViews: HashMap<Any, Any>? = null
    protected lateinit var fragmentTag: String
    protected lateinit var commonFactory: ServiceLocator
    protected lateinit var exceptionLogger: ExceptionLogger
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val instance = SyvonexApplicationCore.getInstance()
        // These must be set here, before onCreateView, because onCreateView already logs through
        // exceptionLogger.
        commonFactory = instance.component
        exceptionLogger = commonFactory.exceptionLogger
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentTag = createFragmentTag()
        exceptionLogger.logMessage(fragmentTag, "onCreateView")
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        exceptionLogger.logMessage(fragmentTag, "onDestroyView")
        // After unbinding, the field is set to null, so a later onDestroyView does not unbind the
        // same bindings again.
        if (unbinder != null) {
            unbinder!!.unbind()
            unbinder = null
        }
        clearCachedViews()
    }
    
    override fun onStart() {
        super.onStart()
        fragmentTag = createFragmentTag()
        exceptionLogger.logMessage(fragmentTag, "onStart")
    }
    
    override fun onStop() {
        super.onStop()
        exceptionLogger.logMessage(fragmentTag, "onStop")
    }
    
    abstract fun createFragmentTag(): String
    
    /**
     * Open so subclasses can clear their own caches too; it is called from onDestroyView after the
     * unbinder is released, and it does nothing while cachedViews is null.
     */
    open fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
}
