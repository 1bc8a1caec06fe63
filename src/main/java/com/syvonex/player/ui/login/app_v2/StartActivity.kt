/*
 * A concrete start screen that takes every behaviour from DefaultStartActivity unchanged.
 */
package com.syvonex.player.ui.login.app_v2

class StartActivity : DefaultStartActivity()
