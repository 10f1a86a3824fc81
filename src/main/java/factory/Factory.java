package factory;

import provider.Provider;

/**
 * A provider that builds its value; a factory can be handed in wherever a provider is taken.
 */
public interface Factory<T> extends Provider<T> {
}
