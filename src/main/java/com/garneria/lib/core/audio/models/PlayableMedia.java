/*
 * Media item that exposes the Android Uri a player can load.
 */
package com.garneria.lib.core.audio.models;

import android.net.Uri;

public interface PlayableMedia
{
    Uri getUri();
}
