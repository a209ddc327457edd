package com.soldaria.adult.hindi.jokes.dijstory;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One story from a story list. description is either the story text or, when it ends in .txt or
 * .html, the name of the file holding it; in album mode it is the source of another story list.
 */
public class Story implements Parcelable {
    private int id;
    private String title;
    private String description;
    private String moral;
    private String tag;

    public Story(int id, String title, String description, String moral, String tag) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.moral = moral;
        this.tag = tag;
    }

    protected Story(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        moral = in.readString();
        tag = in.readString();
    }

    public static final Creator<Story> CREATOR = new Creator<Story>() {
        @Override
        public Story createFromParcel(Parcel in) {
            return new Story(in);
        }

        @Override
        public Story[] newArray(int size) {
            return new Story[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The same value as getDescription, read where it names a file or a story list source.
     */
    public String getContentFile() {
        return description;
    }

    public String getTag() {
        return tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(moral);
        dest.writeString(tag);
    }
}
