package no.dravivio.common.config;

import java.io.Serializable;
import java.util.Objects;

/**
 * The id of a configuration container; equal by id, so it serves as a registry key.
 */
public class ContId implements SourceId, Serializable {

    private final String id;

    public ContId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public boolean equals(Object obj) {
        // Two null ids are equal; another SourceId with the same id is not.
        return obj instanceof ContId && Objects.equals(id, ((ContId) obj).id);
    }

    public int hashCode() {
        // 0 for a null id, in step with equals.
        return Objects.hashCode(id);
    }

    public String toString() {
        return id;
    }
}
