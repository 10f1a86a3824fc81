package model;

import java.io.Serializable;

/**
 * One product of the vendor's list (AppListFetchTask maps the JSON fields). Items sort by their
 * numeric rank, lowest first; a rank that is not a number throws NumberFormatException here.
 */
public class AppItem implements Serializable, Comparable<AppItem> {
    private static final long serialVersionUID = 1L;

    private String title;
    private String imagePath;
    private int rank;
    private String keywords;
    private String description;
    private String packageName;
    private String pid;
    private int downloads;
    private long size;
    private boolean antivirus;
    private float rating;

    public AppItem(String title, String imagePath, String rank, String keywords, String description,
                   String packageName, String pid, int downloads, long size, boolean antivirus,
                   float rating) {
        this.title = title;
        this.imagePath = imagePath;
        this.rank = Integer.parseInt(rank);
        this.keywords = keywords;
        this.description = description;
        this.packageName = packageName;
        this.pid = pid;
        this.downloads = downloads;
        this.size = size;
        this.antivirus = antivirus;
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    /** The rating, shown as "x *". */
    public float getRating() {
        return rating;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public int compareTo(AppItem other) {
        return Integer.compare(rank, other.rank);
    }
}
