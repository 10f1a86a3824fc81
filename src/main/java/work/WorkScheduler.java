/*
 * Schedules work for an event record within a given event context.
 */
package work;

import runtime.EventContext;
import runtime.EventRecord;

public interface WorkScheduler {

  void schedule(EventRecord event, EventContext context);
}
