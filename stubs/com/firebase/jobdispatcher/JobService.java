// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher): not served by any
// registry here. The driver starts one instance per job on the main looper: the service gets the
// application context, onCreate, then onStartJob. It is destroyed when the job is over: at once if
// onStartJob returns false, otherwise when jobFinished is called. needsReschedule is not acted on
// (callers pass false).
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    private boolean running;

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    final void start(Context context, JobParameters job) {
        attachBaseContext(context);
        onCreate();
        running = true;
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        if (running) {
            running = false;
            onDestroy();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
