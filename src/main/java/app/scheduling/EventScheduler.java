/*
 * Schedules events off the caller's thread. schedule queues work on the executor, and that work
 * looks up the transport backend by name, lets it transform the context, then hands work
 * scheduling and persistence to the dispatcher. The callback gets null once the hand-off is done,
 * or the exception when a step fails.
 */
package app.scheduling;

import persistence.EventStore;

import work.WorkScheduler;

import sync.Dispatcher;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import callback.ResultCallback;

import runtime.EventContext;
import runtime.EventRecord;
import runtime.TransportRuntime;

import backend.BackendRegistry;
import backend.TransportBackend;

public class EventScheduler implements Scheduler {

  public final Executor executor;
  public final BackendRegistry backendRegistry;
  public final EventStore eventStore;
  public final WorkScheduler workScheduler;
  public final Dispatcher dispatcher;
  public static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  public EventScheduler(
          Executor executor,
          BackendRegistry registry,
          EventStore store,
          WorkScheduler worker,
          Dispatcher dispatcher) {

    this.executor = executor;
    this.backendRegistry = registry;
    this.eventStore = store;
    this.workScheduler = worker;
    this.dispatcher = dispatcher;
  }

  /**
   * Schedules the work first, then persists the event with 1, and returns null as the lambda's
   * value.
   */
  private Object dispatchEvent(EventRecord event, EventContext context) {
    workScheduler.schedule(event, context);
    eventStore.persist(event, 1);
    return null;
  }

  private void scheduleEvent(EventRecord event, ResultCallback callback, EventContext context) {

    try {
      TransportBackend backend = backendRegistry.get(event.getTransportName());
      // An unknown transport name reaches the callback as an IllegalArgumentException, and nothing
      // is dispatched.
      if(backend == null) {
        String msg =
                String.format(
                        "Transport backend '%s' is not registered", event.getTransportName());
        logger.warning(msg);
        callback.onResult(new IllegalArgumentException(msg));
        return;
      }

      EventContext newContext = backend.transform(context);
      dispatcher.execute(() -> dispatchEvent(event, newContext));
      // Reports success right after dispatcher.execute returns, not after dispatchEvent is known
      // to have run.
      callback.onResult(null);
    } catch (Exception ex) {
      logger.warning("Error scheduling event " + ex.getMessage());
      callback.onResult(ex);
    }
  }

  @Override
  public void schedule(EventRecord event, EventContext context, ResultCallback callback) {
    executor.execute(() -> scheduleEvent(event, callback, context));
  }
}
