/*
 * Checks that the scheduler from EventSchedulerFactory looks up the event's transport by name,
 * passes the backend's transformed context to the work scheduler, stores the event, and reports
 * the outcome to a callback. Each test builds a scheduler from provider lambdas over shared
 * fixtures. The registry knows only "cct", the work scheduler records contexts into scheduled, the
 * dispatcher runs sections inline, and results collects the callback's argument. The executor runs
 * each Runnable on the calling thread, so every effect is visible as soon as schedule returns.
 */
package app.scheduling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendRegistry;
import backend.TransportBackend;
import clock.Clock;
import persistence.EventStore;
import provider.Provider;
import runtime.EventContext;
import runtime.EventRecord;
import sync.Dispatcher;
import work.WorkScheduler;

@RunWith(RobolectricTestRunner.class)
public class EventSchedulerTest {

    /**
     * The one context the backend returns for any input, so assertions can tell it apart from the
     * context passed to schedule.
     */
    private final EventContext transformed = new EventContext() {};
    private final TransportBackend backend = ctx -> transformed;
    /**
     * Resolves only the name "cct" and gives null for any other name; the unknown-transport test
     * expects that case to end in an IllegalArgumentException.
     */
    private final BackendRegistry registry = name -> "cct".equals(name) ? backend : null;
    private final List<EventContext> scheduled = new ArrayList<>();
    /**
     * Records each scheduled context in order, so a test can compare the whole list against the
     * transformed context.
     */
    private final WorkScheduler workScheduler = (event, ctx) -> scheduled.add(ctx);
    /**
     * Runs each section directly on the calling thread and returns its value, with nothing wrapped
     * around it.
     */
    private final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public <T> T execute(Section<T> section) {
            return section.run();
        }
    };
    /**
     * Receives the callback's argument: null when scheduling and storing both succeed, otherwise
     * the exception that ended them.
     */
    private final List<Exception> results = new ArrayList<>();

    private EventScheduler scheduler(Provider<EventStore> storeProvider) {
        // A direct executor, so schedule finishes all its work before returning and the assertions
        // need no waiting.
        Provider<Executor> executor = () -> Runnable::run;
        // The trailing get() unwraps the provider the factory returns, so each call builds a fresh
        // scheduler over the shared fixtures.
        return EventSchedulerFactory.create(executor, () -> registry, storeProvider,
                () -> workScheduler, () -> dispatcher).get();
    }

    @Test
    public void registeredTransportIsScheduledAndPersisted() {
        Clock clock = new Clock() {};
        Context context = RuntimeEnvironment.getApplication();
        // A real store built on the Robolectric application; the assertions below cast it to
        // MemoryEventStore to read back what was stored.
        EventStore store = EventStoreFactory.create(() -> context, () -> workScheduler,
                ConfigFactory.create(() -> clock), () -> clock).get();
        EventRecord event = () -> "cct";

        scheduler(() -> store).schedule(event, new EventContext() {}, results::add);

        assertEquals(List.of(transformed), scheduled);
        // The cast holds only while the factory hands back the in-memory store.
        assertEquals(List.of(event), ((EventStoreModule.MemoryEventStore) store).events);
        assertEquals(1, results.size());
        assertNull(results.get(0));
    }

    @Test
    public void unknownTransportIsReportedAndNothingScheduled() {
        // A null store provider is enough here, because the failed lookup is reported
        // (IllegalArgumentException, not NullPointerException) and nothing reaches the work
        // scheduler.
        scheduler(() -> null).schedule(() -> "other", new EventContext() {}, results::add);

        assertTrue(scheduled.isEmpty());
        assertEquals(IllegalArgumentException.class, results.get(0).getClass());
    }

    @Test
    public void failureInDispatchGoesToCallback() {
        // The store provider gives null, so persisting fails after the work was scheduled.
        scheduler(() -> null).schedule(() -> "cct", new EventContext() {}, results::add);

        assertEquals(List.of(transformed), scheduled);
        // Work was scheduled before the store failed, and the failure arrives only through the
        // callback, since schedule itself throws nothing here.
        assertEquals(NullPointerException.class, results.get(0).getClass());
    }
}
