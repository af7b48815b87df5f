/*
 * Volume levels and transition durations for normal playback, ducking and regained audio focus.
 */
package com.garneria.lib.core.audio.models;

public interface VolumeProfile
{
    int getAudioFocusRegainedTransitionDuration();

    int getDuckingTransitionDuration();

    float getDuckingVolume();

    float getNormalVolume();
}
