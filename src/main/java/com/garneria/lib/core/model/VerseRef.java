/*
 * Carries one book's reference data between Android components: writeToParcel flattens the four
 * fields, and CREATOR rebuilds a VerseRef through the Parcel constructor.
 */
package com.garneria.lib.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book: its number (1-based), name, number of chapters and the "-"-separated verse counts of
 * its chapters.
 */
public class VerseRef implements Parcelable {
    public int bookNumber;
    public String bookName;
    public int chapterCount;
    public String verseCounts;

    public VerseRef(int bookNumber, String bookName, int chapterCount, String verseCounts) {
        this.bookNumber = bookNumber;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
        this.verseCounts = verseCounts;
    }

    /**
     * Reads int, String, int, String in the same order writeToParcel writes them, so changing one
     * order without the other swaps fields.
     */
    protected VerseRef(Parcel in) {
        this(in.readInt(), in.readString(), in.readInt(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookNumber);
        dest.writeString(bookName);
        dest.writeInt(chapterCount);
        dest.writeString(verseCounts);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    public static final Creator<VerseRef> CREATOR = new Creator<VerseRef>() {
        @Override
        public VerseRef createFromParcel(Parcel in) {
            return new VerseRef(in);
        }

        @Override
        public VerseRef[] newArray(int size) {
            // The array comes back filled with nulls, sized as asked.
            return new VerseRef[size];
        }
    };
}
