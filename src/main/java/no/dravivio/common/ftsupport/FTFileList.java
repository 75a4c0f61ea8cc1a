package no.dravivio.common.ftsupport;

import java.util.ArrayList;

/**
 * The files of one entry type (e.g. "SW", "CFG", "LIC") in one sub folder of the software library.
 */
public class FTFileList extends ArrayList<FTFile> {

    private final String entryType;
    private final String subFolder;

    /**
     * Entry type and sub folder are fixed; the files are the list's elements.
     */
    public FTFileList(String entryType, String subFolder) {
        this.entryType = entryType;
        this.subFolder = subFolder;
    }

    public String getEntryType() {
        return entryType;
    }

    public String getSubFolder() {
        return subFolder;
    }
}
