/*
 * Declares accessors for app-wide collaborators: API client creation, timeouts, downloads,
 * exception logging and error processing, strings, Mixpanel analytics, fetch policy, event label
 * preferences, settings, schedulers, auth storage, the API helper and toasts. Callers read each
 * dependency from one locator object, and whether an instance is new or shared on each call
 * depends on the implementing class.
 */
package com.syvonex.player.core.di;

import android.app.DownloadManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.syvonex.player.core.StringResolver;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.ApiClientFactory;
import com.syvonex.player.core.api.AuthStorage;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.environment.EventLabelPrefs;
import com.syvonex.player.core.api.environment.TimeoutHelper;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.events.FetchPolicy;
import com.syvonex.player.core.subscriber.SchedulerProvider;
import com.syvonex.player.core.util.ExceptionLogger;
import com.syvonex.player.core.util.Settings;

public interface ServiceLocator {

  ApiClientFactory getApiClientFactory();

  TimeoutHelper getTimeoutHelper();

  DownloadManager getDownloadManager();

  ExceptionLogger getExceptionLogger();

  ErrorProcessor getErrorProcessor();

  StringResolver getStringResolver();

  MixpanelAPI getAnalytics();

  FetchPolicy getFetchPolicy();

  EventLabelPrefs getEventLabelPrefs();

  Settings getSettings();

  /**
   * Returns a SchedulerProvider whose io and mainThread pair matches the subscribeOn and observeOn
   * arguments that ApiUseCase constructors take.
   */
  SchedulerProvider getSchedulerProvider();

  AuthStorage getAuthStorage();

  ApiHelper getApiHelper();

  ToastProvider getToastProvider();

}
