/*
 * Builds a Config on every get by taking a Clock from its provider and passing it to
 * ConfigModule.createConfig. Nothing is cached, and the result goes through
 * Preconditions.checkNotNull.
 */
package app.scheduling;

import persistence.Config;

import clock.Clock;

import provider.Provider;

import factory.Factory;
import factory.Preconditions;

public final class ConfigFactory implements Factory<Config> {

  public final Provider<Clock> clockProvider;

  public ConfigFactory(Provider<Clock> clockProvider) {
    this.clockProvider = clockProvider;
  }

  public static Config provideConfig(Clock clock) {
    return Preconditions.checkNotNull(
            ConfigModule.createConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static creator equivalent to the constructor.
   */
  public static ConfigFactory create(Provider<Clock> clockProvider) {
    return new ConfigFactory(clockProvider);
  }

  @Override
  public Config get() {
    return provideConfig(clockProvider.get());
  }
}
