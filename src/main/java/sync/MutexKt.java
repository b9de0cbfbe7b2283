package sync;

import b3.f0_2;

public abstract class MutexKt {
    /**
     * Single shared marker instance, handed out by getNoOwner.
     */
    private final static f0_2 NO_OWNER = new f0_2("NO_OWNER");

    /**
     * Returns a new [Mutex] instance.
     *
     * @param locked Initial state of the mutex.
     */
    public final static Mutex createMutex(boolean locked) {
        // The locked flag sets the initial state of the returned mutex.
        return new MutexImpl(locked);
    }

    // Default-argument bridge: bit 0 of mask set means "locked" was not given and defaults to false.
    public static Mutex createMutexDefault(boolean locked, int mask, Object obj) {
        if ((mask & 1) != 0) locked = false;
        return createMutex(locked);
    }

    public final static f0_2 getNoOwner() {
        return NO_OWNER;
    }

    private final static f0_2 ALREADY_LOCKED_BY_OWNER =
            new f0_2("ALREADY_LOCKED_BY_OWNER");
}
