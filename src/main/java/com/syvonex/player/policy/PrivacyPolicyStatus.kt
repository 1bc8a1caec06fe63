/*
 * Read-only view of the privacy-policy flag, implemented by PrivacyPolicyPreferences.
 */
package com.syvonex.player.policy

interface PrivacyPolicyStatus {

    val isPrivacyPolicyShown: Boolean
}
