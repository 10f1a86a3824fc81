/*
 * Interface with no methods, taken by the scheduling factories.
 */
package clock;

public interface Clock {
}
