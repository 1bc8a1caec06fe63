/*
 * Asks the server to send a password reset code for the given email data through
 * UserApi.sendResetCode. Unlike the other requests here, the caller supplies both the subscribe
 * scheduler and the observe scheduler, and these are passed straight to ApiUseCase.
 */
package com.syvonex.player.core.usecase.password;

import com.syvonex.player.core.api.model.password.reset.SendEmailForResetData;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.ApiUseCase;

import rx.Observable;
import rx.Scheduler;

public class SendPasswordResetEmailRequest extends ApiUseCase<UserApi> {

    private final SendEmailForResetData emailData;

    public SendPasswordResetEmailRequest(Scheduler subscribeOn,
                                         Scheduler observeOn,
                                         UserApi service,
                                         SendEmailForResetData emailData) {
        super(subscribeOn, observeOn, service);
        this.emailData = emailData;
    }

    @Override
    protected Observable buildObservable() {
        // The stored email data is sent as given, and the service's Observable is returned without
        // mapping.
        return service.sendResetCode(emailData);
    }
}
