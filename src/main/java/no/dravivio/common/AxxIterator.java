package no.dravivio.common;

/**
 * Iterates over results in batches.
 *
 * @param <T> the type of the elements
 */
public interface AxxIterator<T> {

    /**
     * True while next_n has more to give.
     */
    boolean hasNext();

    /**
     * @param n the largest number of elements to return
     * @return up to n next elements; fewer when the iterator runs out
     */
    Object[] next_n(int n);
}
