// Stand-in for the ads SDK's settings service; no setting is stored here, so every setting reads false.
package adservice;

public class SettingsService {

    private static final SettingsService instance = new SettingsService();

    public static SettingsService getInstance() {
        return instance;
    }

    public boolean get(String key) {
        return false;
    }
}
