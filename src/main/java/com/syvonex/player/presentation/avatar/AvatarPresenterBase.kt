package com.syvonex.player.presentation.avatar

import android.net.Uri
import com.syvonex.player.core.presentation.Presenter
import java.io.File

abstract class AvatarPresenterBase : Presenter {

    var photoFile: File? = null
        protected set

    /**
     * When set, results go to this callback instead of being decoded and shown as a bitmap.
     */
    var callback: ((imageUri: Uri) -> Unit)? = null

}
