/*
 * Records a cut clip from the player's stream, shows a preview with thumbnails, and saves it to
 * the clip repository, optionally with a downloaded pre-roll merged in front. A typical run goes
 * from prepareRecording (or onAttach) to startRecording, then beginRecording and
 * prepareToRecording (permission and target file), a one-second countdown timer, stopRecording,
 * thumbnail generation, onThumbnailsReady and finally saveClip, which ends in persistClip directly
 * or after a download and merge. The recording file, recordingOffset and clipEnd are shared across
 * these steps, and recordingState is pushed to the player controls whenever its phase changes.
 * Callbacks from the processor, downloader, merger and thumbnail generator reach the view and list
 * only through the handler, and both references are null after onDetach.
 */
package com.syvonex.player.presentation.clips;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.core.BitmapCache;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder;
import com.syvonex.player.core.analytics.PlayerTypes;
import com.syvonex.player.core.analytics.recording.ClipRecordingFailedEvent;
import com.syvonex.player.core.model.DownloadEntry;
import com.syvonex.player.core.database.repository.PersonalClipRepository;
import com.syvonex.player.core.database.repository.PreRollManager;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventLabel;
import com.syvonex.player.core.presentation.model.PersonalClip;
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper;
import com.syvonex.player.core.presentation.panorama.ThumbnailGenerator;
import com.syvonex.player.core.presentation.panorama.ThumbnailInfo;
import com.syvonex.player.core.presentation.panorama.clips2.ClipProgressView;
import com.syvonex.player.core.presentation.panorama.clips2.PersonalClipListView;
import com.syvonex.player.core.presentation.permission.LegacyPermissionHandler;
import com.syvonex.player.core.presentation.permission.PermissionHost;
import com.syvonex.player.core.presentation.permission.PermissionListener;
import com.syvonex.player.core.provider.Supplier;
import com.syvonex.player.core.util.MediaFormatter;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.sdk.SyvonexProcessor;
import com.syvonex.player.sdk.StreamType;
import com.syvonex.player.sdk.task.ClipMerger;
import com.syvonex.player.sdk.task.MergeListener;
import com.syvonex.player.ui.event.player.PlayerControlsViewModel;
import com.syvonex.player.ui.event.player.PlayerRecordingState;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import syvonex.socialgoal.R;

/**
 * Presenter for cut-clip recording. It also serves as its own thumbnail, permission and recording
 * callback, so each collaborator reports back into the same mutable state.
 */
public class CutClipPresenter implements ThumbnailGenerator.ThumbnailListener, ThumbnailGenerator.ThumbnailCallback, PermissionListener, RecordingView, SyvonexProcessor.RecordingListener {

    public static final String TAG = "c";
    /**
     * Event being clipped: its name and unique id build the output path, and the first generated
     * thumbnail is written back into it.
     */
    private final Event event;
    private final Context context;
    /**
     * Shared FileDownloader instance used only for pre-roll downloads and for clearing them on
     * cancel.
     */
    private final com.liulishuo.filedownloader.FileDownloader downloader;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the presenter. Every UI update from a background callback goes through it.
     */
    private final Handler handler = new Handler();
    private final JSONObject metadata;
    /**
     * Guards WRITE_EXTERNAL_STORAGE, which is needed both to create the recording file and to
     * delete it on cancel.
     */
    private final LegacyPermissionHandler permissionHelper;
    /**
     * Single state object, mutated in place and re-sent to playerListener. It carries the phase,
     * mode, filename and start and end times so restoreState can resume a save.
     */
    private final PlayerRecordingState recordingState;
    private final MixpanelAPI analytics;
    private final ExceptionLogger clipConfig;
    private final ToastProvider errorNotifier;
    private final Supplier<PersonalClipRepository> dataProvider;
    /**
     * Overlays added to the processor during the current recording; endRecordingUi removes them by
     * id and empties the list.
     */
    private final List<OverlayEntry> overlays = new ArrayList<>();
    /**
     * Both UI references are cleared in onDetach, and every later use checks them for null.
     */
    private PersonalClipListView listener;
    private ClipProgressView view;
    /**
     * Stays 0 until downloadPreRoll stores the task id; cancelRecording clears a download only
     * when it is positive.
     */
    private int downloadId;
    private SyvonexProcessor processor;
    /**
     * True from prepareRecording until a stop, a failed start or endRecordingUi.
     */
    private boolean preparing = false;
    private ClipMerger merger;
    /**
     * Set by the merge's cancel and error callbacks and cleared in onFinished; onComplete saves
     * the merged file only while it is false.
     */
    private boolean merged;
    /**
     * Target .mp4 of the current recording. It is reused when already set, so startRecording nulls
     * it to force a fresh name.
     */
    private File recordingFile;
    private int recordingOffset; // recording start position in ms
    private PlayerControlsViewModel playerListener;
    /**
     * Where the pre-roll is downloaded; cancelRecording clears the download and then drops this
     * reference.
     */
    private File preRollFile;
    /**
     * Stream type to record. onGranted reuses it to start after a permission prompt, and
     * prepareToRecording refuses to continue while it is null.
     */
    private StreamType quality;
    /**
     * Absolute clip end in ms, computed as recordingOffset plus the processor position at stop
     * time.
     */
    private int clipEnd;
    private ThumbnailGenerator thumbnailGenerator;
    private boolean blinkState = true;
    /**
     * True only after a cancelling stop. Thumbnail runnables that are already scheduled read it
     * when they fire and skip generation.
     */
    private boolean stopping = false;
    /**
     * Countdown tick: while the processor records, it shows the remaining time and re-posts itself
     * every second, and it forces a stop once the limit is passed.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!(processor == null || !processor.isRecording())) {
                // Remaining ms = maxRecordingMillis minus the recorded position. If the limit were
                // 60000 and the position 45500, 14500 ms would show as "00:14".
                long recordingDuration = RecordingView.maxRecordingMillis
                        - processor.getPosition();
                if (view != null) {
                    view.showWarningText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS
                            .toSeconds(recordingDuration)));
                }
                // Once past the limit (position 60500 would give -500, shown as "00:00"), the clip
                // stops as a normal, non-cancel stop, so the save path still follows.
                if (recordingDuration < 0) {
                    stopRecording();
                    if (view != null) {
                        view.hideProgress();
                    }
                }
                blinkState = !blinkState;
                // Re-posting every second is what keeps the countdown alive; startTimer removes
                // any pending tick first, so only one chain runs.
                handler.postDelayed(this, 1000);
            } else {
                // When the processor has stopped recording, the chain ends here without
                // re-posting.
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * Gathers collaborators from the ServiceLocator and builds the permission handler that reports
     * back to this presenter. The shared FileDownloader is fetched once here.
     */
    private CutClipPresenter(Event event, Context context, SyvonexProcessor processor,
                             ClipProgressView view, PersonalClipListView listener, PermissionHost permissionHost,
                             PlayerControlsViewModel playerControlsViewModel, Supplier<PersonalClipRepository> dataProvider,
                             ServiceLocator serviceLocator, JSONObject metadata, PlayerRecordingState recordingState) {
        this.event = event;
        this.context = context;
        this.processor = processor;
        this.view = view;
        this.listener = listener;
        this.playerListener = playerControlsViewModel;
        this.dataProvider = dataProvider;
        this.errorNotifier = serviceLocator.getToastProvider();
        this.analytics = serviceLocator.getAnalytics();
        this.clipConfig = serviceLocator.getExceptionLogger();
        this.recordingState = recordingState;
        this.metadata = metadata;
        this.permissionHelper = new LegacyPermissionHandler(context, permissionHost, this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 103);
        this.downloader = com.liulishuo.filedownloader.FileDownloader.getImpl();
    }

    /**
     * Fragment variant: forwards permission requests to the fragment, so the fragment's own
     * permission callback receives the result. The context is read from the fragment at
     * construction.
     */
    public CutClipPresenter(Event event, final Fragment fragment, SyvonexProcessor processor,
                            ClipProgressView view, PersonalClipListView listener, PlayerControlsViewModel playerControlsViewModel,
                            Supplier<PersonalClipRepository> dataProvider, ServiceLocator serviceLocator
            , JSONObject metadata, PlayerRecordingState recordingState) {
        this(event, fragment.getContext(), processor, view, listener, new PermissionHost() {
                    @Override
                    public void requestPermissions(String[] permissions, int requestCode) {
                        fragment.requestPermissions(permissions, requestCode);
                    }
                }, playerControlsViewModel, dataProvider, serviceLocator, metadata,
                recordingState);
    }

    /**
     * Adds the bitmap as a processor overlay with its right edge at the overlay view's right edge.
     * Position and size are screen fractions that keep the bitmap's proportions. This does nothing
     * unless a recording is running.
     */
    @Override
    public void showThumbnail(Bitmap bitmap, View overlayView) {
        if (!isRecording()) {
            Log.w(TAG, "addLogoOverlay: recording is not started.. Overlay cannot be added..");
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        float scrWidth = displayMetrics.widthPixels;
        float scrHeight = displayMetrics.heightPixels;
        boolean isPortrait = SystemUtils.isPortrait(context.getResources());
        // The divider is always the long screen side over the short side, so it is the same value
        // in portrait and landscape.
        float aspectDivider = isPortrait ? scrHeight / scrWidth : scrWidth / scrHeight;
        // With a 1920x1080 screen (divider 1.778) and a 200x100 bitmap: 200 / (100 × 1.778) =
        // 1.125. The height fraction is then multiplied by this to get the width fraction.
        float aspectRatio = bitmap.getWidth() / (bitmap.getHeight() * aspectDivider);
        Log.d(TAG, "addLogoOverlay: aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
        int height = overlayView.getHeight();
        float relativeHeight = height / scrHeight;
        // A zero-width bitmap gives 0 here and no overlay is added.
        if (aspectRatio <= 0) {
            Log.w(TAG, "addLogoOverlay: wrong aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
            Log.w(TAG, "addLogoOverlay:  logoWidth:" + bitmap.getWidth() + ". Height:" + bitmap.getHeight());
            return;
        }

        float relativeStart;
        float relativeWidth = aspectRatio * relativeHeight;

        Log.d(TAG, "addLogoOverlay: width:" + relativeWidth + ". height:" + relativeHeight);

        final int overlayId;
        try {
            // overlay position and size are given as fractions of the screen size
            final float overlayRight = overlayView.getRight();
            final float BOTTOM = overlayView.getTop();
            final float viewTop = BOTTOM / scrHeight;
            // Right-aligned: the right edge fraction minus the width fraction. With right = 1920
            // and height fraction 0.1, the width fraction is 0.1125 and the start is 1.0 - 0.1125
            // = 0.8875.
            relativeStart = (overlayRight / scrWidth) - relativeWidth;

            // The vertical point passed is the view's bottom edge as a fraction (top fraction plus
            // height fraction). For example, top 54 on 1080 plus 0.1 gives 0.15.
            overlayId = processor.captureFrame(bitmap, new PointF(relativeStart, viewTop + relativeHeight),
                    new PointF(relativeWidth, relativeHeight));
            overlays.add(new OverlayEntry(bitmap, overlayId));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sizing as showThumbnail, but the overlay is anchored at the view's left edge instead of
     * its right edge. It is also added to overlays for later removal.
     */
    @Override
    public void hideThumbnail(Bitmap bitmap, View overlayView) {
        if (!isRecording()) {
            Log.w(TAG, "addLogoOverlay: recording is not started.. Overlay cannot be added..");
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        float scrWidth = displayMetrics.widthPixels;
        float scrHeight = displayMetrics.heightPixels;
        boolean isPortrait = SystemUtils.isPortrait(context.getResources());
        float aspectDivider = isPortrait ? scrHeight / scrWidth : scrWidth / scrHeight;
        float aspectRatio = bitmap.getWidth() / (bitmap.getHeight() * aspectDivider);
        Log.d(TAG, "addLogoOverlay: aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
        int height = overlayView.getHeight();
        float relativeHeight = height / scrHeight;
        if (aspectRatio <= 0) {
            Log.w(TAG, "addLogoOverlay: wrong aspectRatio:" + aspectRatio + "scrWidth: " + scrWidth + "scrHeight:" + scrHeight);
            Log.w(TAG, "addLogoOverlay:  logoWidth:" + bitmap.getWidth() + ". Height:" + bitmap.getHeight());
            return;
        }

        float relativeStart;
        float relativeWidth = aspectRatio * relativeHeight;

        Log.d(TAG, "addLogoOverlay: width:" + relativeWidth + ". height:" + relativeHeight);

        final int overlayId;
        try {
            // overlay position and size are given as fractions of the screen size
            final float left = overlayView.getLeft();
            final float TOP = overlayView.getTop();
            relativeStart = left / scrWidth;

            final float viewTop = TOP / scrHeight;

            overlayId = processor.captureFrame(bitmap, new PointF(relativeStart, viewTop + relativeHeight),
                    new PointF(relativeWidth, relativeHeight));
            overlays.add(new OverlayEntry(bitmap, overlayId));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops recording without saving: releases the processor, cancels any merge, deletes the
     * partial file and any pre-roll download, and then restores the idle UI.
     */
    @Override
    public void cancelRecording() {
        if (processor != null) {
            Log.d(TAG, "cancel: stopRecording");
            // release() is called only while the processor is recording, so a cancel after a
            // normal stop does not release it again.
            if (processor.isRecording()) {
                processor.release();
            }
            if (merger != null) {
                merger.cancel(true);
            }
            if (recordingFile != null && recordingFile.exists()) {
                // Deletion needs the storage permission. Without it, checkAndRequest is called and
                // the file stays on disk.
                if (permissionHelper.checkAndRequest()) {
                    if (recordingFile.delete()) {
                        Log.d(TAG, "File was deleted");
                    }
                } else {
                    Log.d(TAG, "Can't delete file after cancelling");
                }
            } else {
                Log.d(TAG, "Cancel Cut clipping. File is null or doesn't exists.");
            }
            // The stored download is cleared together with its target path, and preRollFile is
            // dropped so a later save starts a new download.
            if (downloadId > 0 && preRollFile != null) {
                downloader.clear(downloadId, preRollFile.getAbsolutePath());
                preRollFile = null;
            }
        }
        // Overlays and list UI are torn down before the view is switched back to the
        // start-recording prompt.
        resetRecording();
        if (view != null) {
            view.showErrorText(context.getString(R.string.message_start_recording));
            view.showProgressDone(View.GONE);
            view.showEmptyState();

        }
        // resetRecording() clears the state only while a view is attached, so it is cleared here as well.
        recordingState.reset();
        playerListener.setRecordingState(recordingState);
    }

    /**
     * Cancelling the stop means the presenter does no further UI work. The generator callback is
     * removed and the UI references are cleared, so callbacks that arrive later find nothing to
     * update.
     */
    @Override
    public void onDetach() {
        Log.d(TAG, "destroy");
        // Cancel stop: no minimum-length check, no save panel, and no thumbnails from a pending
        // onRecordingProgress.
        stopRecordingInternal(true);
        if (merger != null) {
            merger.cancel(true);
        }

        if (thumbnailGenerator != null) {
            // The cast picks the ThumbnailCallback overload of setCallback for the null argument.
            thumbnailGenerator.setCallback((ThumbnailGenerator.ThumbnailCallback) null);
            thumbnailGenerator = null;
        }
        view = null;
        listener = null;
    }

    /**
     * Resets everything and then marks the PREPARE phase. When no quality is set yet, it takes the
     * record mode stored in the shared state.
     */
    @Override
    public void prepareRecording() {
        // resetRecording runs before the phase is set; otherwise its state reset (done while a
        // view is attached) would wipe PREPARE.
        resetRecording();
        preparing = true;
        recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.PREPARE);
        playerListener.setRecordingState(recordingState);
        if (quality == null) {
            quality = recordingState.getRecordMode();
        }
        if (view != null) {
            view.showWarningCode(0);
            view.showProgressStart(0);
            view.showErrorCode(View.GONE);
            view.showRetry(11);
            view.showErrorText(context.getString(R.string.message_start_recording));
        }
    }

    /**
     * Removes all recording UI and overlays. When cancelled, it also resets the shared state, but
     * only while a view is attached, because the reset sits inside the view check.
     */
    @Override
    public void endRecordingUi(boolean cancelled) {
        if (view != null) {
            // A non-cancelled end keeps the recorded times and filename in recordingState and only
            // pushes them to the controls.
            if (cancelled) {
                recordingState.reset();
            }
            playerListener.setRecordingState(recordingState);
            view.showWarningCode(8);
            view.showProgressDone(View.GONE);
        }
        if (listener != null) {
            listener.showClipAt(View.GONE, null);
        }
        if (processor != null) {
            // Removes every overlay added so far and empties the list.
            for (OverlayEntry overlay : overlays) {
                processor.removeOverlay(overlay.overlayId);
            }
            overlays.clear();
        }
        this.preparing = false;
        if (view != null) {
            view.showProgressStep(0);
        }
    }

    /**
     * Always the cancelling form of endRecordingUi.
     */
    @Override
    public void resetRecording() {
        endRecordingUi(true);
    }

    @Override
    public LegacyPermissionHandler getPlaybackSource() {
        return permissionHelper;
    }

    /**
     * Updates the end time to the live position before returning. With an offset of 30000 and a
     * processor position of 12000, the end time becomes 42000.
     */
    @Override
    public PlayerRecordingState getRecordingState() {
        if (processor != null) {
            recordingState.setEndTime(recordingOffset + processor.getPosition());
        }
        return recordingState;
    }

    /**
     * Reflects the flag set by prepareRecording and cleared by stops, failed starts and
     * endRecordingUi.
     */
    @Override
    public boolean isPreparing() {
        return preparing;
    }

    @Override
    public boolean isRecording() {
        return processor != null && processor.isRecording();
    }

    /**
     * Resets the shared state directly as well, because resetRecording resets it only while a view
     * is attached.
     */
    @Override
    public void onDenied() {
        recordingState.reset();
        resetRecording();
    }

    /**
     * Repeats the file preparation and starts recording with the stored quality.
     */
    @Override
    public void onGranted() {
        if (prepareToRecording()) {
            beginRecording(quality);
        }
    }

    @Override
    public void onAlreadyGranted() {
        // checkAndRequest also returns true in this case, and its callers go on from there.
    }

    /**
     * Shows the error toast, does a cancelling stop so no thumbnails follow, reports the failure
     * and then clears the UI.
     */
    @Override
    public void onRecordingError(Exception exception) {
        errorNotifier.showToast(R.string.error_cut_clipping, 1, 0);
        stopRecordingInternal(true);
        trackClipFailure();
        resetRecording();
    }

    /**
     * Each call schedules thumbnail generation one second later. The stopping flag is read when
     * the runnable fires, so a cancelling stop in that second still prevents it.
     */
    @Override
    public void onRecordingProgress(int recordMillis) {
        Log.d(TAG, "onRecordingFinished: isSilent " + stopping + "Thread:" + Thread.currentThread().getId());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!stopping) {
                    generateThumbnails();
                }
            }
        }, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Runs on the handler: stores the first thumbnail on the event and shows a preview clip. The
     * preview covers recordingOffset to clipEnd and uses the formatted event range as its text.
     */
    @Override
    public void onThumbnailsReady(final List<ThumbnailInfo> thumbnails) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty list leaves the event's thumbnail path unchanged but still shows the
                // clip.
                if (thumbnails.size() > 0) {
                    event.setThumbnailPath(thumbnails.get(0).file.getAbsolutePath());
                }
                if (view != null) {
                    view.showProgressDone(View.GONE);
                }
                if (listener != null) {
                    Log.d(TAG, "onThumbnailsCreated");
                    PersonalClip clip = PersonalClipMapper.INSTANCE.toPersonalClip(event, recordingOffset,
                            clipEnd, recordingFile.getAbsolutePath(), MediaFormatter.formatEventRange(event, recordingOffset, clipEnd));
                    listener.showClipAt(0, clip);
                }
            }
        });
    }

    /**
     * Reports the failure and deletes the recording on the handler, then returns the UI to its
     * empty state.
     */
    @Override
    public void onThumbnailError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                trackClipFailure();
                if (recordingFile != null && !recordingFile.delete()) {
                    Log.w(TAG, "Origin file wasn't deleted");
                }
                errorNotifier.showToast(R.string.cut_clip_failed, 1, 0);
                resetRecording();
                if (view != null) {
                    view.showEmptyState();
                }
            }
        });
    }

    /**
     * Resumes an interrupted RECORDING or SAVING phase by rebuilding the file and times and
     * generating thumbnails; recording itself is not restarted. Other phases are only logged.
     */
    @Override
    public void restoreState(PlayerRecordingState state) {
        Log.d(TAG, "restoreState:" + state);
        // A portrait device resets everything and leaves the passed state untouched.
        if (SystemUtils.isPortrait(context.getResources())) {
            Log.d(TAG, "Can't restore recording mode because device is in portrait orientation");
            resetRecording();
            return;
        }
        boolean requestRecording = false;
        switch (state.getRecordingProcessState()) {
            // No break here: RECORDING sets the flag and falls through into the SAVING handling.
            case RECORDING:
                requestRecording = true;
            case SAVING:
                if (view != null) {
                    if (requestRecording) {
                        view.showWarningCode(0);
                    }
                    view.showProgressStart(0);
                    view.showErrorCode(View.GONE);
                    view.showErrorCode(View.GONE);
                    view.showProgressStart(0);
                    view.showWarningCode(View.GONE);
                }

                quality = state.getRecordMode();
                // Without a filename nothing can be restored; this return also skips the final
                // reset of the passed state.
                if (state.getFilename() == null) {
                    resetRecording();
                    return;
                }
                recordingFile = new File(state.getFilename());
                recordingOffset = state.getStartTime();
                clipEnd = state.getEndTime();
                if (view != null) {
                    view.showProgressStep(View.GONE);
                }
                // prepareToRecording reuses the restored recordingFile because it is non-null, so
                // only the permission and directories are checked before thumbnails are built.
                if (prepareToRecording()) {
                    generateThumbnails();
                }
                break;
            default:
                Log.d(TAG, "Can't restore state" + state.getRecordingProcessState() + " Please restore it by yourself.");

        }
        // Reached after a restore and for any unhandled phase, so the caller's state is consumed
        // either way.
        state.reset();
    }

    /**
     * Saves the raw recording when the event has no pre-roll URL. Otherwise it merges with a local
     * pre-roll or downloads one first. The Realm instance is closed on every path.
     */
    @Override
    public void saveClip(String clipComment, PersonalClip clip) {
        String preRollUrl = PreRollManager.getPreRollUrl(event, EventLabel.MY_CLIPS);

        Realm realm = Realm.getDefaultInstance();
        Log.d("Realm", "Realm opened in:" + this + ". Thread:" + Thread.currentThread().getId());
        try {
            // No pre-roll: the recording is stored as it is.
            if (preRollUrl == null) {
                persistClip(recordingFile.getAbsolutePath(), clipComment);
            } else {
                PreRollManager preRollManager = new PreRollManager(realm);
                RealmResults<DownloadEntry> prerollEntry = preRollManager.queryPreRollsByUrl(preRollUrl);
                // The merged output sits next to the recording, with every ".mp4" replaced by
                // "_wpr.mp4"; for example "Cup_123_hd.mp4" becomes "Cup_123_hd_wpr.mp4".
                String resultPath = recordingFile.getAbsolutePath().replace(".mp4", "_wpr.mp4");
                if (!prerollEntry.isEmpty()) {
                    String prerollLocalName = prerollEntry.get(0).getLocalPath();
                    File preRollFile = new File(prerollLocalName);
                    // A database entry whose file is gone is dropped and downloaded again; a
                    // processing status is shown while that runs.
                    if (preRollFile.exists()) {
                        mergePreRoll(preRollFile.getAbsolutePath(), resultPath, clipComment);
                    } else {
                        preRollManager.deleteUnusedPreRoll(downloader, preRollUrl);
                        downloadPreRoll(clipComment, preRollUrl, resultPath);
                        showProcessingProgress(true);
                    }
                } else {
                    downloadPreRoll(clipComment, preRollUrl, resultPath);
                    showProcessingProgress(true);
                }
            }
        } finally {
            if (!realm.isClosed()) {
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                realm.close();
            }
        }
    }

    /**
     * Clears old pre-roll files, then starts a download whose completion stores an entry in Realm
     * and runs the merge. A failed download saves the raw recording instead.
     */
    private void downloadPreRoll(final String clipComment, final String preRollUrl, final String resultPath) {
        Log.d(TAG, "downloadPreRoll: preRoll:" + preRollUrl);
        preRollFile = PreRollManager.getPreRollFile(context, event);
        Realm realm = Realm.getDefaultInstance();
        try {
            PreRollManager preRollManager = new PreRollManager(realm);

            // When the target file exists, only that file is deleted; otherwise all stored
            // pre-roll files are cleared.
            if (preRollFile.exists()) {
                preRollManager.deletePreRoll(preRollFile, downloader);
            } else {
                preRollManager.clearAllFiles(downloader);
            }
        } finally {
            if (realm != null && !realm.isClosed()) {
                Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                realm.close();
            }
        }
        // The Realm used for cleanup is already closed here. The task id is kept so
        // cancelRecording can clear this download.
        downloadId = downloader.create(preRollUrl).setPath(
                preRollFile.getAbsolutePath()).setListener(new com.liulishuo.filedownloader.FileDownloadListener() {
            @Override
            protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFar, int total) {
                Log.d(TAG, "progress: downloaded " + soFar + " of " + total);
            }

            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                Realm realm = null;
                try {
                    Log.d("Realm", "Realm opened in:" + CutClipPresenter.this + ". Thread:" + Thread.currentThread().getId());
                    realm = Realm.getDefaultInstance();
                    PreRollManager preRollManager = new PreRollManager(realm);
                    preRollManager.storePreRoll(new DownloadEntry(preRollUrl, task.getTargetFilePath(), task.getId(), 0, 1));
                } finally {
                    if (realm != null && !realm.isClosed()) {
                        Log.d("Realm", "Realm closed in:" + this + ". Thread:" + Thread.currentThread().getId());
                        realm.close();
                    }
                }
                mergePreRoll(task.getTargetFilePath(), resultPath, clipComment);
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                Log.d(TAG, "error: ");
                persistClip(recordingFile.getAbsolutePath(), clipComment);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideLoading();
                        }
                    }
                });
            }

            @Override
            protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
            }

            @Override
            protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFar, int total) {

            }

            @Override
            protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFar, int total) {

            }
        }).start();
    }

    @Override
    public void onAttach() {
        prepareRecording();
    }

    /**
     * Clearing the file forces prepareToRecording to create a new file name for this recording.
     */
    @Override
    public void startRecording(StreamType mode) {
        recordingFile = null;
        beginRecording(mode);
    }

    /**
     * Non-cancelling stop: the minimum-length check applies, and the save panel is shown on
     * success.
     */
    @Override
    public boolean stopRecording() {
        return stopRecordingInternal(false);
    }

    /**
     * Later calls use the new processor, including the timer's isRecording check.
     */
    @Override
    public void setPlayer(SyvonexProcessor processor) {
        this.processor = processor;
    }

    /**
     * Builds thumbnails for the range from 0 to (clipEnd - recordingOffset) seconds of the
     * recording, with this presenter as both listener and callback. It needs recordingFile to be
     * set.
     */
    private void generateThumbnails() {
        Log.d(TAG, "generateThumbnails for file:" + recordingFile.getAbsolutePath());
        BitmapCache thumbnailCache = SyvonexApplication.getInstance2().getBitmapCache();
        // With an offset of 30000 and an end of 42000, the generator gets 12 seconds.
        thumbnailGenerator = new ThumbnailGenerator(thumbnailCache, recordingFile, 0, TimeUnit.MILLISECONDS.toSeconds(clipEnd - recordingOffset), CutClipPresenter.this);
        thumbnailGenerator.setListener(CutClipPresenter.this);
        thumbnailGenerator.onAttach();
    }

    /**
     * Replaces any running merge with one that writes the pre-roll followed by the recording into
     * resultPath. The callbacks below coordinate through the merged flag.
     */
    private void mergePreRoll(final String preRoll, final String resultPath, final String clipComment) {
        Log.d(TAG, "mergePreRoll. preRoll: " + preRoll + ".resultPath:" + resultPath);
        // Only one merge runs at a time. The cancelled merger's callbacks still fire and delete
        // its partial output.
        if (merger != null) {
            merger.cancel(true);
        }
        merger = new ClipMerger(new MergeListener() {
            @Override
            public void onCancelled() {
                File result = new File(resultPath);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideLoading();
                        }
                    }
                });
                if (result.exists() && !result.delete()) {
                    Log.i(TAG, "Result Cut clip was not deleted");
                }
                merged = true;
            }

            @Override
            public void onError(Exception e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideLoading();
                        }
                    }
                });
                Log.e(TAG, "Error while merging", e);
                // A failed merge falls back to saving the raw recording without the pre-roll, then
                // removes the partial output. ClipMerger still calls onComplete after this, which
                // then saves and deletes nothing.
                merged = true;
                persistClip(recordingFile.getAbsolutePath(), clipComment);
                File result = new File(resultPath);
                if (result.exists() && !result.delete()) {
                    Log.i(TAG, "Result Cut clip was not deleted");
                }

            }

            @Override
            public void onComplete(String result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.hideLoading();
                        }
                    }
                });
                // merged is reset in onFinished and set by onCancelled and onError, so a cancelled
                // or failed merge saves nothing here.
                if (!merged) {
                    persistClip(resultPath, clipComment);
                    if (!recordingFile.delete()) {
                        Log.w(TAG, "Origin file wasn't deleted..");
                    }
                }
            }

            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.showIndex(progress);
                        }
                    }
                });
            }

            // Clearing merged here re-arms the flag for the next merge, and the processing status
            // is hidden.
            @Override
            public void onFinished() {
                merged = false;
                showProcessingProgress(false);
            }
        }, resultPath);
        Log.d(TAG, "mergePreRoll: execute");
        // Input order sets the output order: the pre-roll first, then the recording.
        merger.execute(preRoll, recordingFile.getAbsolutePath());
    }

    @Override
    public void onClipCreated(PersonalClip clip) {

    }

    public void onThumbnailGenerationStarted() {

    }

    /**
     * Returns true once the storage permission is held, the Movies/<event id> directories exist
     * and the recording file exists. Any failure returns false, and a null quality cancels the
     * recording.
     */
    private boolean prepareToRecording() {
        if (permissionHelper.checkAndRequest()) {
            Log.d(TAG, "Permission was granted..Check file accessibility");
            File directory = SystemUtils.getMoviesDirectory();
            if (!directory.exists()) {
                if (!directory.mkdirs()) {
                    Log.e(TAG, "Can't create directory" + directory.getAbsolutePath());
                    return false;
                }
            }

            // One subfolder per event, named by the event's unique id.
            File dateDir = new File(directory.getAbsolutePath(), event.getUniqueId());
            if (!dateDir.exists()) {
                if (!dateDir.mkdir()) {
                    Log.e(TAG, "Can't create directory" + dateDir.getAbsolutePath());
                    return false;
                }
            }

            String videoQualityStr = "";

            Log.d(TAG, "prepareToRecording: " + recordingState);
            Log.d(TAG, "prepareToRecording: " + (quality == null ? "NULL" : quality) + "SyvonexProcessor:" + processor);
            // A null quality cancels the whole recording and returns false.
            if (quality == null) {
                cancelRecording();
                return false;
            }

            // HD gives "hd" and PANORAMIC gives "pano"; any other type leaves the suffix empty.
            switch (quality) {
                case HD:
                    videoQualityStr = "hd";
                    break;
                case PANORAMIC:
                    videoQualityStr = "pano";
            }
            // Slashes and percent signs in the event name become underscores, so "Cup/Final" turns
            // into "Cup_Final".
            String eventName = event.getName().replaceAll("[/%]", "_");
            // A new name is created only when no file is set yet, so restored and retried
            // recordings keep their path. The name is also stored in the state for restoreState.
            if (recordingFile == null) {
                recordingFile = new File(dateDir, eventName + "_" + System.currentTimeMillis() + "_" + videoQualityStr + ".mp4");
                recordingState.setFilename(recordingFile.getAbsolutePath());
            }
            // An empty placeholder file is created for the processor to write into.
            if (!recordingFile.exists()) {
                try {
                    if (!recordingFile.createNewFile()) {
                        Log.e(TAG, "Can't create file" + recordingFile.getAbsolutePath());
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            Log.d(TAG, "Pano clipping. file: " + recordingFile.getAbsolutePath());
            return true;
        } else {
            Log.d(TAG, "Permission wasn't granted.. Trying to retrieve");
            return false;
        }
    }

    /**
     * Stores the clip with the current offset and end and, once stored, clears the recording state. It then
     * resets the UI and reports the saved path on the handler. The repository is closed even when
     * saving throws.
     */
    private void persistClip(String filePath, String clipComment) {
        final File finalRecording = new File(filePath);
        PersonalClipRepository repository = dataProvider.get();
        PersonalClip personalClip = null;
        try {
            personalClip = PersonalClipMapper.INSTANCE.toPersonalClip(event, recordingOffset,
                    clipEnd, filePath, clipComment);
            repository.saveClip(PersonalClipMapper.INSTANCE.toModel(personalClip));

        } catch (Exception e) {
            e.printStackTrace();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorNotifier.showToast(R.string.error_cut_clipping, 1, 0);
                }
            });
            return;
        } finally {
            repository.close();
        }
        SystemUtils.checkNotNull(personalClip, "Clip is null during clipping for eventId:" + event.getUniqueId());
        // The shared state is cleared before the UI reset is posted, so the save is finished even
        // if the handler runs later.
        recordingState.reset();
        final PersonalClip finalClip = personalClip;
        handler.post(new Runnable() {
            @Override
            public void run() {
                resetRecording();
                if (listener != null) {
                    listener.showClipName(finalClip, finalRecording.getAbsolutePath());
                }
                if (view != null) {
                    view.showEmptyState();
                }
            }
        });

    }

    /**
     * Shows or hides the processing and please-wait status in the list, always through the
     * handler.
     */
    private void showProcessingProgress(final boolean show) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && context != null) {
                    String processing = context.getString(R.string.cut_clip_message_processing);
                    String wait = context.getString(R.string.cut_clip_message_please_wait);
                    listener.showStatus(processing, wait, show);
                }
            }
        });

    }

    /**
     * Removing before posting keeps a single tick chain running even if this is called twice.
     */
    private void startTimer() {
        handler.removeCallbacks(timerRunnable);
        handler.post(timerRunnable);
    }

    /**
     * Stores the stream type, prepares the file, moves to the RECORDING phase and starts the
     * processor. On any failure it reports the problem and resets everything.
     */
    private void beginRecording(StreamType streamType) {
        quality = streamType;
        recordingState.setRecordMode(streamType);
        if (prepareToRecording()) {
            recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.RECORDING);
            playerListener.setRecordingState(recordingState);
            if (!(processor == null)) {
                // If the buffer already reaches past (playback - minRecordMillis - 1000), playback
                // jumps back to that point. With a playback position of 60000 and a
                // minRecordMillis of 5000, the jump target would be 54000.
                boolean skipRecordMillis = processor.getBufferedPosition() >= processor.getPlaybackPosition() - minRecordMillis - 1000L;
                if (skipRecordMillis) {
                    processor.jumpToTimestamp(processor.getPlaybackPosition() - minRecordMillis - 1000L);
                }
                startTimer();
                try {
                    // The processor's own prepare step must run before recording starts, and this
                    // presenter is passed as the recording listener.
                    processor.prepareRecording();
                    processor.startRecording(recordingFile, this);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (view != null) {
                        view.showError(context.getString(R.string.error_cut_clipping));
                    }
                    trackClipFailure();
                    processor.release();
                    stopTimer();
                    preparing = false;
                    resetRecording();
                    return;
                }
                // The start offset is the buffered position read after recording begins, and
                // clipEnd is later measured from it.
                recordingOffset = processor.getBufferedPosition();
                recordingState.setStartTime(recordingOffset);
                if (view != null) {
                    view.showErrorText(context.getString(R.string.message_stop_recording));
                    view.showProgressStep(View.INVISIBLE);
                    view.showProgressStart(View.GONE);
                    // The countdown starts by showing the full limit before the first tick
                    // replaces it.
                    view.showWarningText(DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(RecordingView.maxRecordingMillis)));
                    view.showErrorCode(View.VISIBLE);
                }
            } else {
                trackClipFailure();
                stopTimer();
                resetRecording();
            }
        } else {
            Log.e(TAG, " Recording cut clip failed;  prepareToRecording == false ");
        }
    }

    private void stopTimer() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * Ends the recording and records clipEnd. A normal stop (cancel false) refuses clips that are
     * too short and moves to SAVING. Returns whether the recording was stopped here; when there is
     * no processor it returns true.
     */
    private boolean stopRecordingInternal(boolean cancel) {
        Log.d(TAG, "stopRecording");
        // Set before anything else, so thumbnail runnables check this value when they fire.
        stopping = cancel;
        if (!(processor == null)) {
            long recordedDuration = processor.getPosition();
            // The minimum length is waived when the buffered position is within minRecordMillis of
            // playback. If minRecordMillis were 5000, a 3000 ms clip with buffered 50000 and
            // playback 60000 is refused, because 50000 is less than 55000.
            boolean eventDurationLessThanMin = processor.getBufferedPosition() >= (processor.getPlaybackPosition() - minRecordMillis);
            if (recordedDuration < minRecordMillis && !eventDurationLessThanMin && !stopping) {
                Log.w(TAG, "Record time should at least " + TimeUnit.MILLISECONDS.toSeconds(minRecordMillis) + " seconds long.");
                return false;
            }
            // Checked only after the length check, so a clip that is too short is refused even if
            // the processor has already stopped.
            if (!processor.isRecording()) {
                Log.d(TAG, "Already stopped.. Exiting");
                return false;
            }
            // Captured before release, while the position still holds the recorded length.
            clipEnd = recordingOffset + processor.getPosition();
            try {
                Log.d(TAG, "stopRecordingInternal: stopRecording");
                processor.release();
                // A cancelling stop keeps the current phase and only records the end time.
                if (!cancel) {
                    recordingState.setRecordingProcessState(PlayerRecordingState.RecordingProcessState.SAVING);
                }
                recordingState.setEndTime(clipEnd);
            } catch (Exception e) {
                e.printStackTrace();
                if (view != null) {
                    view.showError(this.context.getString(R.string.error_cut_clipping));
                }
                stopTimer();
                preparing = false;
                resetRecording();
                recordingState.reset();
                return false;
            }
            stopTimer();
        }
        preparing = false;
        if (view != null) {
            view.showErrorText(this.context.getString(R.string.message_start_recording));
            view.showErrorCode(View.GONE);
            view.showProgressStart(0);
            view.showWarningCode(View.GONE);
        }
        // The save-progress element is shown only for normal stops.
        if (!cancel && view != null) {
            view.showProgressDone(View.VISIBLE);
        }
        return true;
    }

    /**
     * Sends a clip-failure analytics event with the presenter's metadata. It is always tagged with
     * the PANO stream type.
     */
    private void trackClipFailure() {
        MixpanelPropertyBuilder extraData = new MixpanelPropertyBuilder(clipConfig, metadata);
        new ClipRecordingFailedEvent(event, PlayerTypes.StreamType.PANO).sendToMixpanel(analytics, extraData);
    }

    /**
     * Links an overlay bitmap to the id the processor returned, which endRecordingUi uses to
     * remove it.
     */
    private class OverlayEntry {
        final Bitmap bitmap;
        final int overlayId;

        OverlayEntry(Bitmap bitmap, int overlayId) {
            this.bitmap = bitmap;
            this.overlayId = overlayId;
        }
    }
}
