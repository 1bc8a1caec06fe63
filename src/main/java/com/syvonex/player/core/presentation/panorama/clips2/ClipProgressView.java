/*
 * View callbacks for progress steps by message id, warnings and errors as text or codes, a retry
 * prompt, an empty state, and hiding progress.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import com.syvonex.player.core.presentation.BaseView;

public interface ClipProgressView extends BaseView {

	void showEmptyState();

	void showRetry(int errorCode);

	void showWarningText(String message);

	void showWarningCode(int warningCode);

    void showErrorText(String message);

	void showErrorCode(int errorCode);

	void showProgressDone(int messageId);

    void showProgressStep(int messageId);

	void showProgressStart(int messageId);

	void hideProgress();
}
