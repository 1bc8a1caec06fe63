/*
 * Receives the password-reset outcome: the sent confirmation with its data, or an error message.
 */
package com.syvonex.player.presentation.auth;

import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;

public interface ResetPasswordView {

	void showResetEmailSent(SendEmailForResetData resetData);

	void showError(String message);

}
