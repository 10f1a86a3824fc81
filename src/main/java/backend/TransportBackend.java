/*
 * Turns an event context into the one a given transport backend uses.
 */
package backend;

import runtime.EventContext;

public interface TransportBackend {

  EventContext transform(EventContext context);
}
