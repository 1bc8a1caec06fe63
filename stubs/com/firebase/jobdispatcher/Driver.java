// Stand-in for com.firebase.jobdispatcher.Driver (firebase-jobdispatcher): not served by any
// registry here. What FirebaseJobDispatcher hands its jobs to.
package com.firebase.jobdispatcher;

public interface Driver {

    void schedule(Job job);
}
