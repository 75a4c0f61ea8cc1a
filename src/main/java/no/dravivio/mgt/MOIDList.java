package no.dravivio.mgt;

import java.util.ArrayList;

/**
 * A list of MOIDs.
 */
public class MOIDList extends ArrayList<MOID> {
}
