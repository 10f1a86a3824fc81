/*
 * Factory that builds a new persistence Config on each call.
 */
package app.scheduling;

import clock.Clock;

import persistence.Config;

public final class ConfigModule {

  private ConfigModule() {}

  public static Config createConfig(Clock clock) {
    return new Config();
  }
}
