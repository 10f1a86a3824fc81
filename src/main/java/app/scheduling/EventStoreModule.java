/*
 * Factory for the scheduling EventStore, which here is an in-memory list that each persisted event
 * is appended to.
 */
package app.scheduling;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import clock.Clock;

import persistence.Config;
import persistence.EventStore;

import runtime.EventRecord;

import work.WorkScheduler;

public final class EventStoreModule {

  private EventStoreModule() {}

  public static EventStore createStore(
          Context context, WorkScheduler workScheduler, Config config, Clock clock) {
    // Each call returns a separate store with its own empty list.
    return new MemoryEventStore();
  }

  /**
   * Keeps every persisted event in memory.
   */
  static final class MemoryEventStore implements EventStore {

    final List<EventRecord> events = new ArrayList<>();

    @Override
    public void persist(EventRecord event, int value) {
      // Events are kept in arrival order, duplicates included.
      events.add(event);
    }
  }
}
