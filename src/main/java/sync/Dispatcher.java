package sync;

/**
 * Runs a section of work and returns its result.
 */
public interface Dispatcher {

  <T> T execute(Section<T> section);

  interface Section<T> {
    T run();
  }
}
