/*
 * Pairs a name with a value, both fixed at construction; toString renders name "x" and value 5 as
 * "x=5".
 */
package no.dravivio.mgt;

import java.io.Serializable;

/**
 * A named value.
 */
public class Attribute implements Serializable {

    private final String name;
    private final Object value;

    public Attribute(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
