package no.dravivio.common.thread;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the thread pools by name.
 */
public final class AxxThreadPoolFactory {

    /**
     * Pools are never removed, so each name keeps its threads for the life of the program.
     */
    private static final Map<String, AxxThreadPool> POOLS = new HashMap<String, AxxThreadPool>();

    private AxxThreadPoolFactory() {
    }

    /**
     * @return the pool of the name, made on first use
     */
    public static synchronized AxxThreadPool get(String name) {
        // The lock makes callers who ask for the same name at once share one pool.
        return POOLS.computeIfAbsent(name, AxxThreadPool::new);
    }
}
