// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (firebase-jobdispatcher): not served by
// any registry here, and Google Play services' scheduler is not on a desktop JVM. Runs each job at
// once on the main looper: makes the job's service, starts it with the job's parameters.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayDriver implements Driver {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void schedule(final Job job) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                JobService service;
                try {
                    service = job.getService().getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Cannot create " + job.getService(), e);
                }
                service.start(context, job);
            }
        });
    }
}
