/*
 * A start screen that shows either a tabbed pager or a new-password form, depending on the
 * resetPassword flag it inherits from its base class. onInitialize makes one of two containers
 * visible and adds the password fragment only when the placeholder is empty. It then wires the
 * pager adapter, a page listener that logs each selection, and the tab binder. TabPagerBinder is
 * bound in onInitialize and unbound in onDestroy. A back press during a reset returns to the pager
 * and detaches the form rather than leaving the screen.
 */
package com.syvonex.player.ui.login.app_v2

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View

import butterknife.BindView

import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.util.TabPagerBinder
import com.syvonex.player.presentation.auth.LoginPresenter
import com.syvonex.player.view.CustomTabLayout

import syvonex.socialgoal.R

abstract class DefaultStartActivity : BaseStartActivity() {

    @BindView(R.id.tab_layout)
    protected lateinit var tabLayout: CustomTabLayout
    @BindView(R.id.view_pager)
    protected lateinit var viewPager: ViewPager

    /**
     * Created in onInitialize; as a lateinit field, reading it before that throws.
     */
    private lateinit var pagerAdapter: StartPagerAdapter
    private val tabPagerBinder = TabPagerBinder()

    override fun createLoginPresenter(
            authManagerView: LoginPresenter.AuthCallback, factory: ServiceLocator
    ): LoginPresenter {
        val token = factory.apiHelper.getApiUrl()
        val suffix = permissionHelper.getAuthPath()
        // The presenter gets the API base url and the local auth path joined into one string.
        return LoginPresenter(authManagerView, factory, token + suffix)
    }

    override fun onInitialize() {
        if (!resetPassword) {
            fragmentPlaceholder.visibility = View.GONE
            activityStart.visibility = View.VISIBLE
        } else {
            activityStart.visibility = View.GONE
            fragmentPlaceholder.visibility = View.VISIBLE
            // A recreated activity already has this fragment restored by the fragment manager, so
            // the check keeps a second copy from being added.
            if (supportFragmentManager.findFragmentById(R.id.fragment_placeholder) == null) {
                val fragment = EnterNewPasswordFragment.newInstance(resetPasswordResponse)
                // commitAllowingStateLoss lets the commit go through even after state was saved,
                // at the cost that the change may not survive a restore.
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_placeholder, fragment, EnterNewPasswordFragment.TAG)
                        .commitAllowingStateLoss()
            }
        }

        pagerAdapter = StartPagerAdapter.create(this, supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // Clearing first keeps repeated onInitialize calls from stacking several logging listeners
        // on the same pager.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                appComponent.exceptionLogger.logMessage(BaseStartActivity.TAG, "onPageSelected -> Position:$position")
            }
        })
        tabLayout.setupWithViewPager(viewPager)
        // This runs after setupWithViewPager, so the binder works on tabs that already mirror the
        // adapter's pages.
        tabPagerBinder.bindViewPager(tabLayout, viewPager)
    }

    override fun onDestroy() {
        // The binder is unbound before super.onDestroy, while tabLayout is still bound.
        tabPagerBinder.unbindViewPager(tabLayout)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Without this, getIntent would keep returning the intent that first launched the
        // activity.
        setIntent(intent)
    }

    override fun onBackPressed() {
        // The first back press only leaves reset mode; the default back behaviour runs only when
        // no reset is showing.
        if (resetPassword) {
            resetPassword = false
            activityStart.visibility = View.VISIBLE
            fragmentPlaceholder.visibility = View.GONE
            intent = handleConnectivity(this)
            supportFragmentManager.findFragmentById(R.id.fragment_placeholder)?.apply {
                // Detaching keeps the fragment instance in the manager instead of removing it.
                supportFragmentManager.beginTransaction().detach(this).commitAllowingStateLoss()
            }
        } else {
            super.onBackPressed()
        }
    }
}
