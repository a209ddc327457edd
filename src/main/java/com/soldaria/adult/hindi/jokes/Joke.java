package com.soldaria.adult.hindi.jokes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One joke, text or image. A text joke carries its text in title, an image joke its image address
 * in thumbnail; desc holds the category tag. The screens set isImage to 1 for text jokes and 2 for
 * image jokes.
 */
public class Joke implements Parcelable {
    private int id;
    private String title;
    private String desc;
    private String thumbnail;
    private int isImage;

    public Joke() {
    }

    public Joke(int id, String title, String desc, String thumbnail, int isImage) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.thumbnail = thumbnail;
        this.isImage = isImage;
    }

    protected Joke(Parcel in) {
        id = in.readInt();
        title = in.readString();
        desc = in.readString();
        thumbnail = in.readString();
        isImage = in.readInt();
    }

    public static final Creator<Joke> CREATOR = new Creator<Joke>() {
        @Override
        public Joke createFromParcel(Parcel in) {
            return new Joke(in);
        }

        @Override
        public Joke[] newArray(int size) {
            return new Joke[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getIsImage() {
        return isImage;
    }

    public void setIsImage(int isImage) {
        this.isImage = isImage;
    }

    /**
     * The text of a text joke, which is its title.
     */
    public String getMessage() {
        return title;
    }

    /**
     * The image address of an image joke, which is its thumbnail.
     */
    public String getImageUrl() {
        return thumbnail;
    }

    /**
     * The joke's index in the list it was loaded into, which is its id.
     */
    public int getPosition() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(thumbnail);
        dest.writeInt(isImage);
    }
}
