/*
 * Describes, for each player state, which player operations are allowed in it, as a fixed table of
 * eleven flags per constant. Callers hold a current state and ask it through the can... getters
 * whether an operation may be called before calling it. The table holds no transitions, so moving
 * from one state to the next is up to whoever holds the state value.
 */
package com.garneria.lib.core.audio.models;

public enum MediaPlayerState
{
    /**
     * Flags are positional in constructor order: prepare, start, pause, stop, seekTo,
     * setDataSource, reset, prepareAsync, release, getCurrentPosition, getVideoHeightAndWidth.
     * Reading IDLE that way, it allows only setDataSource, reset, release and the two getters, and
     * it is the only state that allows setDataSource.
     */
    IDLE(false, false, false, false, false, true, true, false, true, true, true),
    /**
     * INITIALISED and STOPPED are the only states in which both prepare and prepareAsync are
     * allowed.
     */
    INITIALISED(true, false, false, false, false, false, true, true, true, true, true),
    PREPARED(false, true, false, true, true, false, true, false, true, true, true),
    STARTED(false, true, true, true, true, false, true, false, true, true, true),
    PAUSED(false, true, true, true, true, false, true, false, true, true, true),
    PLAYBACK_COMPLETE(false, true, true, true, true, false, true, false, true, true, true),
    STOPPED(true, false, false, true, false, false, true, true, true, true, true),
    /**
     * PREPARING, ERROR and END allow only reset and release, which every state allows.
     */
    PREPARING(false, false, false, false, false, false, true, false, true, false, false),
    ERROR(false, false, false, false, false, false, true, false, true, false, false),
    END(false, false, false, false, false, false, true, false, true, false, false);

    /**
     * Each flag is fixed per constant when the enum loads and is read back by the getter of the
     * same name.
     */
    private final boolean canPrepare;
    private final boolean canStart;
    private final boolean canPause;
    private final boolean canStop;
    private final boolean canSeekTo;
    private final boolean canSetDataSource;
    private final boolean canReset;
    private final boolean canPrepareAsync;
    private final boolean canRelease;
    private final boolean canGetCurrentPosition;
    private final boolean canGetVideoHeightAndWidth;

    /**
     * Arguments are matched by position only, so reordering these parameters or the values in a
     * row silently changes which operations a state permits.
     */
    MediaPlayerState(
            boolean preparable,
            boolean startable,
            boolean pausable,
            boolean stoppable,
            boolean seekable,
            boolean canSetDataSource,
            boolean reset,
            boolean canPrepareAsync,
            boolean canRelease,
            boolean canGetCurrentPosition, boolean getVideoHeightAndWidth)
    {
        this.canPrepare = preparable;
        this.canStart = startable;
        this.canPause = pausable;
        this.canStop = stoppable;
        this.canSeekTo = seekable;
        this.canSetDataSource = canSetDataSource;
        this.canReset = reset;
        this.canPrepareAsync = canPrepareAsync;
        this.canRelease = canRelease;
        this.canGetCurrentPosition = canGetCurrentPosition;
        this.canGetVideoHeightAndWidth = getVideoHeightAndWidth;
    }

    public boolean canGetCurrentPosition()
    {
        return this.canGetCurrentPosition;
    }

    public boolean canGetVideoHeightAndWidth()
    {
        return this.canGetVideoHeightAndWidth;
    }

    public boolean canPause()
    {
        return canPause;
    }

    public boolean canPrepare()
    {
        return canPrepare;
    }

    public boolean canPrepareAsync()
    {
        return canPrepareAsync;
    }

    public boolean canRelease()
    {
        return canRelease;
    }

    public boolean canReset()
    {
        return canReset;
    }

    public boolean canSeekTo()
    {
        return canSeekTo;
    }

    public boolean canSetDataSource()
    {
        return canSetDataSource;
    }

    public boolean canStart()
    {
        return canStart;
    }

    public boolean canStop()
    {
        return canStop;
    }
}
