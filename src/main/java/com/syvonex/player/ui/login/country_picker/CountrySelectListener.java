/*
 * Callback that receives the chosen country's display name and code.
 */
package com.syvonex.player.ui.login.country_picker;

public interface CountrySelectListener {
    void onCountrySelected(String countryName, String countryCode);
}
