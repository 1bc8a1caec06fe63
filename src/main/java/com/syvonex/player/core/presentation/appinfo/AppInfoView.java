/*
 * View contract that receives loaded application info, or a signal that loading it failed.
 */
package com.syvonex.player.core.presentation.appinfo;

import com.syvonex.player.core.api.model.application.AppInfoEntity;
import com.syvonex.player.core.presentation.BaseView;

public interface AppInfoView extends BaseView {
    void showAppInfo(AppInfoEntity info);

    void showAppInfoError();


}
