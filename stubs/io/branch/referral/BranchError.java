// Stand-in for io.branch.referral.BranchError (Branch SDK 2.19): the error a Branch callback gets
// when a request fails. The stand-in makes no requests, so it never builds one itself.
package io.branch.referral;

public class BranchError {

    private final String errorMessage;

    public BranchError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
