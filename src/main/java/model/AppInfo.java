/*
 * Mutable bean for one promoted app; each field holds exactly what its setter last stored, and is
 * null or 0 until then.
 */
package model;

/**
 * One promoted app: its name, package, icon drawable and a one-line description.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    /**
     * Stays 0 until set, and 0 is never a valid Android resource id.
     */
    private int iconId;
    private String description;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
