package com.garneria.lib.core.model;

/**
 * A church from the nearby search, as saved in loc.db.
 */
public class Church {
    public String placeId;
    public String latitude;
    public String longitude;
    public String name;
    public String photoReference;
    public String rating;
    public String address;
    public int photoHeight;
    public int photoWidth;
}
