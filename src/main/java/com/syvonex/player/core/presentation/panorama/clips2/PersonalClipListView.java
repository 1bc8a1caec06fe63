/*
 * Callbacks for a list of personal clips: per-clip status flags, names with URLs, loading state,
 * and placing clips by id or button index.
 */
package com.syvonex.player.core.presentation.panorama.clips2;

import com.syvonex.player.core.presentation.model.PersonalClip;

public interface PersonalClipListView {

    void showStatus(String clipId, String action, boolean show);

    void showClipName(PersonalClip clip, String clipUrl);

    void showLoading();

    void hideLoading();

    void showClipById(String clipId, PersonalClip cc);

    void showClipAt(int buttonIndex, PersonalClip clip);

    void showIndex(int buttonIndex);
}
