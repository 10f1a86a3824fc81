/*
 * Supplies EventScheduler instances from five providers. Each get asks every provider once, in
 * constructor order, and passes the results to newInstance. As a result, every call builds a new
 * scheduler from whatever the providers return at that moment. create and newInstance are static
 * shortcuts for building the factory and the scheduler directly.
 */
package app.scheduling;

import persistence.EventStore;

import work.WorkScheduler;

import sync.Dispatcher;

import provider.Provider;

import java.util.concurrent.Executor;

import backend.BackendRegistry;

import factory.Factory;

public final class EventSchedulerFactory implements Factory<EventScheduler> {

  public final Provider<Executor> executorProvider;
  public final Provider<BackendRegistry> backendRegistryProvider;

  public final Provider<EventStore> storeProvider;
  public final Provider<WorkScheduler> workSchedulerProvider;
  public final Provider<Dispatcher> dispatcherProvider;

  public EventSchedulerFactory(
          Provider<Executor> executorProvider,
          Provider<BackendRegistry> backendRegistryProvider,
          Provider<EventStore> storeProvider,
          Provider<WorkScheduler> workSchedulerProvider,
          Provider<Dispatcher> dispatcherProvider) {
    this.executorProvider = executorProvider;
    this.backendRegistryProvider = backendRegistryProvider;
    this.storeProvider = storeProvider;
    this.workSchedulerProvider = workSchedulerProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  public static EventSchedulerFactory create(
          Provider<Executor> executorProvider,
          Provider<BackendRegistry> backendRegistryProvider,
          Provider<EventStore> storeProvider,
          Provider<WorkScheduler> workSchedulerProvider,
          Provider<Dispatcher> dispatcherProvider) {
    return new EventSchedulerFactory(
            executorProvider,
            backendRegistryProvider,
            storeProvider,
            workSchedulerProvider,
            dispatcherProvider);
  }

  /**
   * Builds a scheduler from dependencies that are already resolved, with no providers involved.
   */
  public static EventScheduler newInstance(
          Executor executor,
          BackendRegistry backendRegistry,
          EventStore eventStore,
          WorkScheduler workScheduler,
          Dispatcher dispatcher) {
    return new EventScheduler(
            executor, backendRegistry, eventStore, workScheduler, dispatcher);
  }

  @Override
  public EventScheduler get() {
    // Values are fetched fresh on each call, so a provider that keeps returning one object shares
    // that object across schedulers.
    return newInstance(
            executorProvider.get(),
            backendRegistryProvider.get(),
            storeProvider.get(),
            workSchedulerProvider.get(),
            dispatcherProvider.get());
  }
}
