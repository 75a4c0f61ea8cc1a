package no.dravivio.mgt.deploy;

import java.util.Properties;

/**
 * A deployed component (e.g. an equipment type) and its properties, such as "UserLabel".
 */
public class Component extends Properties {
}
