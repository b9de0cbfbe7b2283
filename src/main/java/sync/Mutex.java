/*
 * Locks and unlocks on behalf of an owner object; lock also takes cont.
 */
package sync;

import g2.f_2;

public interface Mutex {
    public Object lock(Object o, f_2 cont);
    public void unlock(Object o);

}
