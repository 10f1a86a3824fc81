/*
 * Marker type with no methods, passed along with events.
 */
package runtime;

public interface EventContext {
}
