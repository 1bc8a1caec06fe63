// Stand-in for com.firebase.jobdispatcher.JobTrigger (firebase-jobdispatcher): not served by any
// registry here. Only the immediate trigger (Trigger.NOW) exists.
package com.firebase.jobdispatcher;

public class JobTrigger {

    JobTrigger() {
    }
}
