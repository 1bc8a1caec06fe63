/*
 * Hands out RxJava's io scheduler for background work and the Android main-thread scheduler for
 * delivery.
 */
package com.syvonex.player.core.subscriber;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DefaultSchedulerProvider implements SchedulerProvider {

  @Override
  public Scheduler io() {
    return Schedulers.io();
  }

  @Override
  public Scheduler mainThread() {
    return AndroidSchedulers.mainThread();
  }
}
