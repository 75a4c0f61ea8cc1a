package no.dravivio.mgt.packagehelper;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the file names that end with an extension.
 */
public class ExtensionFilter implements FilenameFilter {

    private final String extension;

    public ExtensionFilter(String extension) {
        this.extension = extension;
    }

    public boolean accept(File dir, String name) {
        // The match is case-sensitive and adds no dot, so pass ".xml" rather than "xml".
        return name.endsWith(extension);
    }
}
