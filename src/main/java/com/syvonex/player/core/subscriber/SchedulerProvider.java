/*
 * Supplies a background io scheduler and a main-thread scheduler from one injectable object.
 */
package com.syvonex.player.core.subscriber;

import rx.Scheduler;

public interface SchedulerProvider {

  Scheduler io();

  Scheduler mainThread();
}
