// Stand-in for com.firebase.jobdispatcher.Trigger (firebase-jobdispatcher): not served by any
// registry here. NOW: run the job as soon as it is scheduled.
package com.firebase.jobdispatcher;

public final class Trigger {

    public static final JobTrigger NOW = new JobTrigger();

    private Trigger() {
    }
}
