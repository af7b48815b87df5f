package com.garneria.lib.core.audio.models;

/**
 * What the playing notification shows: the chapter (title), the app (artistName) and the book
 * (albumName). Any of them may be null.
 */
public class Song {
    public String title;
    public String artistName;
    public String albumName;
}
