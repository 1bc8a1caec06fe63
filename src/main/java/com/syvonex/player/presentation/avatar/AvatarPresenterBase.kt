package com.syvonex.player.presentation.avatar

import android.content.Context
import android.content.Intent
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

    /**
     * Returns true when the result belongs to this presenter's request code.
     */
    abstract fun onActivityResult(context: Context, requestCode: Int, resultCode: Int, data: Intent?): Boolean

    /**
     * Returns true when the result belongs to this presenter's permission request code.
     */
    abstract fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): Boolean

}
