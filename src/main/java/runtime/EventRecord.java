/*
 * An event record that exposes the name of its transport.
 */
package runtime;

public interface EventRecord {

  String getTransportName();
}
