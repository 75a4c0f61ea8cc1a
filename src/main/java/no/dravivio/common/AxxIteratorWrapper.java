/*
 * Hands out a list's elements in order, in batches of at most n, moving the cursor pos on past
 * each batch.
 */
package no.dravivio.common;

import java.util.List;

/**
 * An AxxIterator over the elements of a list.
 */
public class AxxIteratorWrapper<T> implements AxxIterator<T> {

    private final List<?> list;
    private int pos = 0;

    public AxxIteratorWrapper(List<?> list) {
        this.list = list;
    }

    public boolean hasNext() {
        return pos < list.size();
    }

    public Object[] next_n(int n) {
        // With 3 elements, pos 2 and n 5, end is 3: one element returns and hasNext turns false.
        int end = Math.min(list.size(), pos + n);
        Object[] result = list.subList(pos, end).toArray();
        pos = end;
        return result;
    }
}
