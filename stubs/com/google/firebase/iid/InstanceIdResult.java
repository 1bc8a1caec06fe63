// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid): not served by any
// registry here. Carries the token that FirebaseInstanceId.getInstanceId() resolves to.
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
