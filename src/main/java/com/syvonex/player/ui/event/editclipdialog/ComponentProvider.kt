/*
 * Supplies the application's ServiceLocator as a no-argument function, reading the component from
 * the SyvonexApplication instance on each invoke.
 */
package com.syvonex.player.ui.event.editclipdialog

import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.di.ServiceLocator

private object ComponentProvider : Function0<ServiceLocator> {
    override fun invoke(): ServiceLocator {
        return getApplicationComponent()
    }

    private fun getApplicationComponent(): ServiceLocator {
        val application: SyvonexApplication = SyvonexApplication.getInstance2()
        return application.component
    }
}
