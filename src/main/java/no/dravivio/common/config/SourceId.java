package no.dravivio.common.config;

/**
 * Identifies where configuration comes from.
 */
public interface SourceId {

    /**
     * For ContId, the text it was made with.
     */
    String getId();
}
