/*
 * Runs a subclass-built observable, subscribing on one scheduler and delivering on another, and
 * keeps the resulting subscription so callers can cancel it. Callers construct the use case, call
 * subscribe with a Subscriber, and call unsubscribe when done.
 */
package com.syvonex.player.core.subscriber;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

public abstract class UseCase {

  private Subscription subscription = Subscriptions.empty();

  private final Scheduler subscribeOn;

  private final Scheduler observeOn;

  protected UseCase(Scheduler subscribeOn, Scheduler observeOn) {
    this.subscribeOn = subscribeOn;
    this.observeOn = observeOn;
  }

  public void subscribe(Subscriber useCaseSubscriber) {
    // Each call replaces the stored subscription, so unsubscribe and isUnsubscribed act on the
    // latest one only, and buildObservable runs again on every call.
    subscription = this.buildObservable()
        .subscribeOn(subscribeOn)
        .observeOn(observeOn)
        .subscribe(useCaseSubscriber);
  }

  public boolean isUnsubscribed() {
    return subscription.isUnsubscribed();
  }

  public void unsubscribe() {
    if (!subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  abstract protected Observable buildObservable();
}
