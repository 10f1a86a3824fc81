/*
 * Persists an event record together with an integer value.
 */
package persistence;

import runtime.EventRecord;

public interface EventStore {

  void persist(EventRecord event, int value);
}
