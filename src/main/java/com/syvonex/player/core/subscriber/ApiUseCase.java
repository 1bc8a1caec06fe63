/*
 * Extends UseCase with a service of type T, checked for null at construction, which subclasses
 * call when they build their observable.
 */
package com.syvonex.player.core.subscriber;

import com.syvonex.player.core.util.SystemUtils;

import rx.Scheduler;

public abstract class ApiUseCase<T> extends UseCase {

  protected final T service;

  public ApiUseCase(Scheduler subscribeOn, Scheduler observeOn, T service) {
    super(subscribeOn, observeOn);
    SystemUtils.checkNotNull(service, "Service shouldn't be null");
    this.service = service;
  }

}
