/*
 * One shared instance that never has elements; next_n returns a new empty array for any n.
 */
package no.dravivio.common;

/**
 * The AxxIterator without elements.
 */
public final class EmptyIterator implements AxxIterator<Object> {

    private static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    public static EmptyIterator getInstance() {
        return INSTANCE;
    }

    public boolean hasNext() {
        return false;
    }

    public Object[] next_n(int n) {
        return new Object[0];
    }
}
