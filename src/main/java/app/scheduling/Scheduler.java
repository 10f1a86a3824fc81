package app.scheduling;

import callback.ResultCallback;

import runtime.EventContext;
import runtime.EventRecord;

/**
 * Schedules an event for its transport; the outcome goes to the callback (null on success).
 */
public interface Scheduler {

  void schedule(EventRecord event, EventContext context, ResultCallback callback);
}
