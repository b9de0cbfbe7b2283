/*
 * A segment of atomic slots whose count comes from SemaphoreKt.segmentSize(), built through c0_2
 * with an id, previous segment and pointer count.
 */
package sync;

import b3.c0_2;
import b3.f0_2;

import g2.j_2;

import java.util.concurrent.atomic.AtomicReferenceArray;

final class SemaphoreSegment extends c0_2 {
    private final AtomicReferenceArray slots = new AtomicReferenceArray<>(SemaphoreKt.segmentSize());

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev, pointers);
    }

    @Override
    public int q() {
        return SemaphoreKt.segmentSize();
    }

    /**
     * Marks the slot at index with the shared taken marker, then calls s().
     */
    @Override
    public void r(int index, Throwable cause, j_2 context) {
        f0_2 takenMarker = SemaphoreKt.takenMarker();
        getSlots().set(index, takenMarker);
        s();
    }

    @Override
    public String toString() {
        return "SemaphoreSegment[id=" + c + ", hashCode=" + hashCode() + "]";
    }

    public final AtomicReferenceArray getSlots() {
        return slots;
    }
}
