/*
 * Builds an EventStore on each get from four providers. It asks each provider once, for a Context,
 * WorkScheduler, Config and Clock, and passes them in that order to EventStoreModule.createStore.
 * The store goes through Preconditions.checkNotNull, and no instance is kept between calls.
 */
package app.scheduling;

import android.content.Context;

import persistence.Config;
import persistence.EventStore;

import work.WorkScheduler;

import clock.Clock;

import provider.Provider;

import factory.Factory;
import factory.Preconditions;

public final class EventStoreFactory implements Factory<EventStore> {

  public final Provider<Context> contextProvider;
  public final Provider<WorkScheduler> workSchedulerProvider;
  public final Provider<Config> configProvider;
  public final Provider<Clock> clockProvider;

  public EventStoreFactory(
          Provider<Context> contextProvider,
          Provider<WorkScheduler> workSchedulerProvider,
          Provider<Config> configProvider,
          Provider<Clock> clockProvider) {
    this.contextProvider = contextProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  public static EventStoreFactory create(
          Provider<Context> contextProvider,
          Provider<WorkScheduler> workSchedulerProvider,
          Provider<Config> configProvider,
          Provider<Clock> clockProvider) {
    return new EventStoreFactory(
            contextProvider, workSchedulerProvider, configProvider, clockProvider);
  }

  /**
   * Takes the four dependencies already resolved; get calls it after fetching them from the
   * providers.
   */
  public static EventStore provideStore(
          Context context, WorkScheduler workScheduler, Config config, Clock clock) {
    return Preconditions.checkNotNull(
            EventStoreModule.createStore(context, workScheduler, config, clock),
            "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EventStore get() {
    return provideStore(
            contextProvider.get(), workSchedulerProvider.get(), configProvider.get(), clockProvider.get());
  }
}
