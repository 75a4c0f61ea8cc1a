package no.dravivio.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import no.dravivio.common.msg.AxxException;
import no.dravivio.common.msg.Msg;

/**
 * An AxxIterator over results where a failed element is held as its Throwable. A batch ends
 * before such an element; when it comes first in a batch, next_n throws it, wrapped in an
 * AxxException unless it is a RuntimeException.
 */
public class ThrowableAxxIterator<T> implements AxxIterator<T> {

    private final Iterator<?> iter;
    private boolean hasNext;
    /**
     * One element read ahead; null once the source is exhausted.
     */
    private Object next;

    public ThrowableAxxIterator(Iterator<?> iter) {
        this.iter = iter;
        // Read ahead at once, so hasNext is known before the first next_n.
        advance();
    }

    private void advance() {
        hasNext = iter.hasNext();
        next = hasNext ? iter.next() : null;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public Object[] next_n(int n) {
        List<Object> batch = new ArrayList<Object>();
        // For a, b, failure E, c and n 5: the first call gives a and b, the second throws E, the
        // third gives c.
        while (hasNext && batch.size() < n && !(next instanceof Throwable)) {
            batch.add(next);
            advance();
        }
        if (batch.isEmpty() && next instanceof Throwable) {
            Throwable t = (Throwable) next;
            // Advance before throwing, so the failure is used up and the next call goes on after
            // it.
            advance();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            // Checked exceptions and Errors alike are wrapped.
            throw new AxxException(new Msg(1, -10000, String.valueOf(t), t));
        }
        return batch.toArray();
    }
}
