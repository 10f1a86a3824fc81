package runtime;

/**
 * Names the scheduling logger.
 */
public class TransportRuntime {
}
