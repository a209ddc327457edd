package com.soldaria.adult.hindi.jokes.dijalbum;

/**
 * One of the developer's apps as listed in the apps reply. thumbnail is a file name under the
 * alternate address's images/ folder.
 */
public class AlbumItem {
    private int id;
    private String name;
    private String numOfInstall;
    private String thumbnail;
    private String rating;
    private String packageName;

    public AlbumItem(int id, String name, String numOfInstall, String thumbnail, String rating, String packageName) {
        this.id = id;
        this.name = name;
        this.numOfInstall = numOfInstall;
        this.thumbnail = thumbnail;
        this.rating = rating;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getNumOfInstall() {
        return numOfInstall;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getRating() {
        return rating;
    }

    public String getPackageName() {
        return packageName;
    }
}
