package no.dravivio.common.ftsupport;

import java.io.File;

/**
 * A file of the software library, as listed for file transfer.
 */
public class FTFile {

    private final File file;
    private final String fileName;

    /**
     * @param file     the file on disk
     * @param fileName its path as listed: relative to the list's sub folder, or absolute when it
     *                 starts with '/'
     */
    public FTFile(File file, String fileName) {
        this.file = file;
        this.fileName = fileName;
    }

    /**
     * @return the file's own name
     */
    public String getName() {
        // The last part of the disk path, which may differ from the listed fileName.
        return file.getName();
    }

    public String getFileName() {
        return fileName;
    }

    public long lastModified() {
        // 0 when the file does not exist or cannot be read.
        return file.lastModified();
    }

    protected File getFile() {
        return file;
    }

    public String toString() {
        // The listed path, not the disk path.
        return fileName;
    }
}
