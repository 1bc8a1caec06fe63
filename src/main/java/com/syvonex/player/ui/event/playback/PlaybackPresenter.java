/*
 * Decides whether an attached event may start playing, based on local file paths and storage
 * permission. attach records whether permission is already in hand and, for local files that were
 * not downloaded by the app, asks for WRITE_EXTERNAL_STORAGE through a LegacyPermissionHandler.
 * The PermissionListener callbacks then update the shared flags. tryStartPlayback reads those
 * flags: with permission it checks that the local files exist, and after a denial it shows an
 * error toast and navigates back. When a file is missing, it shows a toast and leaves the screen
 * the same way. attach must come before tryStartPlayback, because both methods read the event and
 * fragment stored by attach.
 */
package com.syvonex.player.ui.event.playback;

import android.Manifest;
import android.view.View;

import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.permission.LegacyPermissionHandler;
import com.syvonex.player.core.presentation.permission.PermissionListener;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.ui.event.PlayerFragment;

import java.io.File;

import syvonex.socialgoal.R;

public class PlaybackPresenter extends BasePlaybackPresenter implements PermissionListener {

    private boolean permissionGranted;
    private boolean playbackFailed;
    private ToastProvider notifier;

    public PlaybackPresenter(ServiceLocator sl){
        notifier = sl.getToastProvider();
    }

    /**
     * With no event, nothing happens. Without permission and without a recorded denial, it also
     * does nothing and waits for a permission result.
     */
    public void tryStartPlayback(){
        final Event event = getEvent();
        if (event != null){
            final PlayerFragment fragment = getFragment();
            if (isPermissionGranted()){
                checkLocalFiles();
            }else if (playbackFailed){
                notifier.showToast(R.string.error_impossible_play_video, 1, 1);
                fragment.getActivity().onBackPressed();
            }
        }
    }

    /**
     * A path that is null counts as present. It returns true only after the toast and back
     * navigation for a missing file; tryStartPlayback ignores the result.
     */
    public boolean checkLocalFiles(){
        Event event = getEvent();
        if ((event.getHdLocalPath()!= null  && !new File(event.getHdLocalPath()).exists()) ||
            (event.getPanoLocalPath() != null && !new File(event.getPanoLocalPath()).exists())) {
            notifier.showToast(R.string.error_local_file_not_found, 1, 1);
            getFragment().getActivity().onBackPressed();
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void attach(PlayerFragment fragment, Event event) {
        super.attach(fragment, event);
        // Clearing this keeps a denial from an earlier attach from closing the screen for the new
        // event.
        playbackFailed = false;

        if (event != null){
            // local files need storage access unless they come from an app download
            if (event.getDownloadId() == 0 && (event.getHdLocalPath()!=null || event.getPanoLocalPath()!=null)){
                // Request code 102 ties the permission result to this handler, which reports back
                // through this presenter's callbacks.
                LegacyPermissionHandler requester = new LegacyPermissionHandler(fragment.getContext(), getFragment(), this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
                setPermissionRequester(requester);
                // The flag takes the handler's immediate answer; onAlreadyGranted or onGranted can
                // set it to true later.
                permissionGranted = requester.checkAndRequest();
            }else{
                permissionGranted = true;
            }
        }else{
            // Without an event, playback is treated as not permitted, and tryStartPlayback returns
            // before reading any flag.
            permissionGranted = false;
        }
    }

    public boolean isPermissionGranted(){
        return permissionGranted;
    }

    @Override
    public void onAlreadyGranted() {
        permissionGranted = true;
    }

    @Override
    public void onDenied() {
        playbackFailed = true;
    }

    @Override
    public void onGranted() {
        // The flag is set before the fragment is told, so a tryStartPlayback called from that
        // notification already sees permission granted.
        onAlreadyGranted();
        getFragment().onPermissionGranted();
    }

    public void onDismiss() {

    }

    public void onClick(View v) {

    }
}
