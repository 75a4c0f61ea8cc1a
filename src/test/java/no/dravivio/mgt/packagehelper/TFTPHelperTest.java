/*
 * Tests both forms of TFTPHelper.retrieveFilesForEquipment: the folder form, which searches a root
 * directory by file type, part number and equipment type, and the list form, which works from an
 * FTFileList. setUp builds a temporary tree with an NR folder of zips and a CFG folder of .cdb
 * files, and registers a NODE component whose UserLabel gives the release the CFG filter matches.
 * Each call returns an XML descriptor that entries() parses into a name-keyed map, so the tests
 * compare sorted name sets and per-entry attributes such as "file" and "ics".
 */
package no.dravivio.mgt.packagehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ftsupport.FTFile;
import no.dravivio.common.ftsupport.FTFileList;
import no.dravivio.common.ftsupport.SWFile;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentListImpl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFTPHelperTest {

    private static final Logger LOG = Logger.getLogger(TFTPHelperTest.class);
    /**
     * Two SW entries with different part numbers and equipment types, plus one LIC entry with a
     * serial and date, so each filter has something to select and something to reject; for
     * example, prefix "CXC" matches CXC123AB but not XYZ999.
     */
    private static final String PACKAGE_XML = "<package><entries>"
            + "<entry entrytype='SW' file='node.bin' partnumber='CXC123AB' name='Node SW(R1A)' ics='7' eqtype='NODE'/>"
            + "<entry entrytype='SW' file='other.bin' partnumber='XYZ999' name='Other' ics='1' eqtype='OTHER'/>"
            + "<entry entrytype='LIC' file='lic.xml' serial='S-1' name='Lic' date='5'/>"
            + "</entries></package>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String root;
    private File nr;

    /**
     * Builds a 128-byte deliverer header: name at offset 8, item number at 38 and ICS at 49, with
     * zeros everywhere else. It copies name.length() bytes, so the strings must be ASCII, and each
     * must be short enough to end before the next field; for example, "Deliv FW(R2B)" is 13 bytes
     * and fills offsets 8 to 20.
     */
    private static byte[] defHeader(String name, String itemNumber, String ics) {
        byte[] header = new byte[128];
        System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, header, 8, name.length());
        System.arraycopy(itemNumber.getBytes(StandardCharsets.US_ASCII), 0, header, 38, itemNumber.length());
        System.arraycopy(ics.getBytes(StandardCharsets.US_ASCII), 0, header, 49, ics.length());
        return header;
    }

    /**
     * Try-with-resources closes the archive, which finishes it on disk before the helper opens it.
     */
    private static void zip(File file, String entry, byte[] content) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(content);
        }
    }

    /** The entries of a descriptor, by name. */
    private static Map<String, Env> entries(String xml) {
        Env env = new Env();
        // A return of 0 from load is taken as a successful parse of the "result" descriptor.
        assertEquals(0, env.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "result"));
        Map<String, Env> result = new TreeMap<String, Env>();
        for (Env entry : env.getList("entries")) {
            // Every returned entry must carry a date attribute, whatever its type.
            assertNotNull(entry.getString("date"));
            // A TreeMap keeps the keys sorted, so the keySet().toString() checks don't depend on
            // the order in which files are found. Entries with the same name would overwrite each
            // other.
            result.put(entry.getString("name"), entry);
        }
        return result;
    }

    @Before
    public void setUp() throws IOException {
        // The "file" attributes in results are relative to this root, e.g.
        // "NR/app.package.zip|node.bin" means entry node.bin inside that zip.
        root = tmp.getRoot().getPath();
        nr = tmp.newFolder("NR");
        zip(new File(nr, "app.package.zip"), "package.xml", PACKAGE_XML.getBytes(StandardCharsets.UTF_8));
        zip(new File(nr, "deliv.zip"), "a.def", defHeader("Deliv FW(R2B)", "CXC555BA", "0003"));
        // This zip has no package.xml; the folder-form test expects it to add no entries.
        zip(new File(nr, "bad.package.zip"), "readme.txt", new byte[1]);
        File cfg = tmp.newFolder("CFG");
        // The .cdb names carry releases 2_4, 2_0 and 3_0. notes.txt is not a .cdb file.
        for (String name : new String[] {"a.SP310_2_4.cdb", "b.SP310_2_0.cdb", "c.SP310_3_0.cdb", "notes.txt"}) {
            new File(cfg, name).createNewFile();
        }
        Component node = new Component();
        node.setProperty("UserLabel", "SP310 2.4");
        // With UserLabel "SP310 2.4", the CFG tests expect the 2_4 and 2_0 files to be listed and
        // the 3_0 file to be left out.
        ComponentListImpl.getInstance().addComponent("NODE", node);
    }

    @Test
    public void folderFormListsPackageAndDelivererEntriesOfThePartNumber() {
        // Part number prefix "CXC" selects the package entry CXC123AB and the deliverer's
        // CXC555BA, but not XYZ999.
        Map<String, Env> found = entries(TFTPHelper.retrieveFilesForEquipment(LOG, root, "SW", "CXC", null));
        // Names come back without their bracketed suffix: "Node SW(R1A)" becomes "Node SW".
        assertEquals("[Deliv FW, Node SW]", found.keySet().toString());
        assertEquals("NR/app.package.zip|node.bin", found.get("Node SW").getString("file"));
        // The package's ics "7" comes back as "1.1.7", and the deliverer's header ICS "0003" as
        // "2.0.0003".
        assertEquals("1.1.7", found.get("Node SW").getString("ics"));
        assertEquals("NR/deliv.zip|a.def", found.get("Deliv FW").getString("file"));
        assertEquals("2.0.0003", found.get("Deliv FW").getString("ics"));
        assertEquals("CXC555BA", found.get("Deliv FW").getString("partnumber"));
    }

    @Test
    public void folderFormBranches() {
        // An unmatched part number gives an empty descriptor, not null.
        assertEquals(0, entries(TFTPHelper.retrieveFilesForEquipment(LOG, root, "SW", "ZZZ", null)).size());
        // Licences are matched on their serial, and the date attribute passes through unchanged.
        Map<String, Env> lic = entries(TFTPHelper.retrieveFilesForEquipment(LOG, root, "LIC", "S-1", null));
        assertEquals("NR/app.package.zip|lic.xml", lic.get("Lic").getString("file"));
        assertEquals("5", lic.get("Lic").getString("date"));
        // Equipment type "other" finds the entry with eqtype OTHER, so this match ignores case.
        assertEquals("[Other]", entries(TFTPHelper.retrieveFilesForEquipment(LOG, root, "SW", null, "other")).keySet().toString());
        assertEquals("[a.SP310_2_4.cdb, b.SP310_2_0.cdb]",
                entries(TFTPHelper.retrieveFilesForEquipment(LOG, root, "CFG", null, "NODE")).keySet().toString());
        // An SW search with neither a part number nor an equipment type returns null rather than
        // an empty list.
        assertNull(TFTPHelper.retrieveFilesForEquipment(LOG, root, "SW", null, null));
    }

    @Test
    public void listFormListsZipsLicencesAndServiceFiles() throws IOException {
        FTFileList sw = new FTFileList("SW", "NR");
        for (String name : new String[] {"app.package.zip", "deliv.zip", "bad.package.zip"}) {
            sw.add(new SWFile(new File(nr, name), name));
        }
        // The list form, given the same three zips, is expected to find the same entries as the
        // folder form.
        Map<String, Env> found = entries(TFTPHelper.retrieveFilesForEquipment(LOG, sw, "CXC", null));
        assertEquals("NR/app.package.zip|node.bin", found.get("Node SW").getString("file"));
        // The package entry keeps the NR prefix, but the deliverer entry is prefixed with the
        // list's type, SW.
        assertEquals("SW/deliv.zip|a.def", found.get("Deliv FW").getString("file"));

        File licFile = tmp.newFile("l1.xml");
        FTFileList lic = new FTFileList("LIC", "LIC");
        lic.add(new SWFile(licFile, "l1.xml"));
        lic.add(new SWFile(tmp.newFile("notes.txt"), "notes.txt"));
        // Licence files are listed under the folder LIC even though only an equipment type is
        // given.
        assertEquals("LIC/l1.xml", entries(TFTPHelper.retrieveFilesForEquipment(LOG, lic, null, "NODE")).get("l1.xml").getString("file"));

        FTFileList srt = new FTFileList("SRT", "SRT");
        srt.add(new SWFile(licFile, "l1.xml"));
        srt.add(new SWFile(new File(nr, "deliv.zip"), nr.getPath() + "/deliv.zip"));
        // Service files are listed even though no entry has part number "none".
        found = entries(TFTPHelper.retrieveFilesForEquipment(LOG, srt, "none", null));
        assertEquals("SRT/l1.xml", found.get("l1.xml").getString("file"));
        // The key is the base name, but a file added under a full path keeps that path as its
        // "file" value instead of being prefixed with SRT.
        assertEquals(nr.getPath() + "/deliv.zip", found.get("deliv.zip").getString("file"));

        FTFileList cfg = new FTFileList("CFG", "CFG");
        for (String name : new String[] {"a.SP310_2_4.cdb", "c.SP310_3_0.cdb"}) {
            cfg.add(new FTFile(new File(root, "CFG/" + name), name));
        }
        // The list form applies the same release filter as the folder form: 2_4 is kept and 3_0 is
        // dropped.
        found = entries(TFTPHelper.retrieveFilesForEquipment(LOG, cfg, null, "NODE"));
        assertEquals("[a.SP310_2_4.cdb]", found.keySet().toString());
        assertEquals("CFG/a.SP310_2_4.cdb", found.get("a.SP310_2_4.cdb").getString("file"));
    }
}
