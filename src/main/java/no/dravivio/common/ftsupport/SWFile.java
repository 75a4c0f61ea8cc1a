package no.dravivio.common.ftsupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip file of the software library: a package with a "package.xml", or a deliverer archive.
 */
public class SWFile extends FTFile {

    private static final String PACKAGE_XML = "package.xml";

    public SWFile(File file, String fileName) {
        super(file, fileName);
    }

    /**
     * @return the zip opened; the caller closes it
     */
    public ZipFile getZipFile() throws IOException {
        // Opens the file anew on each call.
        return new ZipFile(getFile());
    }

    /**
     * @return the content of the "package.xml" entry, or null when there is none
     */
    public InputStream getPackageXmlStream() throws IOException {
        try (ZipFile zip = getZipFile()) {
            ZipEntry entry = zip.getEntry(PACKAGE_XML);
            // The bytes are read in full before the zip is closed, so the stream stays usable
            // afterwards.
            return entry == null ? null : new ByteArrayInputStream(zip.getInputStream(entry).readAllBytes());
        }
    }

    /**
     * @return the time of the "package.xml" entry, or -1 when it has none
     */
    public long getPackageXmlTime() throws IOException {
        try (ZipFile zip = getZipFile()) {
            ZipEntry entry = zip.getEntry(PACKAGE_XML);
            // Milliseconds since the epoch; -1 also when the entry carries no time.
            return entry == null ? -1 : entry.getTime();
        }
    }
}
