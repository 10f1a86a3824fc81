/*
 * Supplies a value of type T each time get is called.
 */
package provider;

public interface Provider<T> {

  T get();
}
