package backend;

public interface BackendRegistry {

  /**
   * @return the backend registered under the name, or null if there is none
   */
  TransportBackend get(String transportName);
}
