package persistence;

/**
 * Scheduling configuration, built by ConfigModule.
 */
public class Config {
}
