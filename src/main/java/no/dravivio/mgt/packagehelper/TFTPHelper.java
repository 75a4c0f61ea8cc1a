package no.dravivio.mgt.packagehelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import no.dravivio.common.Env;
import no.dravivio.common.Logger;
import no.dravivio.common.ftsupport.FTFile;
import no.dravivio.common.ftsupport.FTFileList;
import no.dravivio.common.ftsupport.SWFile;
import no.dravivio.common.xml.XmlUtil;
import no.dravivio.mgt.deploy.Component;
import no.dravivio.mgt.deploy.ComponentList;
import no.dravivio.mgt.deploy.ComponentListImpl;

/**
 * TFTPHelper. Parses zip-files and file listings for recognized files,
 * such as software or configuration, and returns them as an XML descriptor.
 */
public final class TFTPHelper {

    private static final String pkgExt = ".package.zip";
    private static final String nrExt = ".zip";

    private static final String PACKAGE_XML = "package.xml";
    private static final String VERSION = "ics";
    private static final String PARTNUMBER = "partnumber";
    private static final String NAME = "name";
    private static final String FILE = "file";
    private static final String DATE = "date";
    // this value (typically 'SW' or 'LIC') is used to separate one entry
    // type from another, matching the entry type given in the call to
    // 'retrieveFilesForEquipment'.
    private static final String TYPE = "entrytype";

	/**
	 * Maps the equipment type to its ProductBrand ID
	 * (the component's user label).
	 *
	 * @param eqType - The EQtype
	 * @return The name of the ProductBrand ID, or the EQtype if none is found
	 */
    private static String mapEqTypeToBrandType(final Logger log, final String eqType) {
        String res = eqType;

        final ComponentList cmpList = ComponentListImpl.getInstance();
        Object brandId = null;
        final Component cmp = cmpList.getComponent(eqType);
        if (cmp != null) {
            brandId = cmp.getProperty("UserLabel");
        }
        if (brandId != null) {
            res = brandId.toString().replace(' ', '_').replace('.', '_');
        } else {
            log.warn("Failed to get branding id for: " + eqType);
        }
        return res;
    }
    
    // parse a package XML document, extract all relevant information
    // into an intermediate structure and return the result.
    private static ArrayList<Env> parseXML(final Env newFile,
                                           final String zipName,
                                           final String entryType,
                                           final String partNumber,
                                           long ts,
                                           final String eqType) {
        final ArrayList<Env> returnList = new ArrayList<>(); // result storage

        if (newFile != null) {
            final ArrayList<Env> arrayOfEnv = newFile.getList("entries");

            for (int e = 0; e < arrayOfEnv.size(); e++) {
                final Env descriptor = arrayOfEnv.get(e);

                final String readEntryType = descriptor.getString(TYPE, "");
                if (readEntryType.equalsIgnoreCase(entryType)) {	// entry of the requested type
                    if (descriptor.getString(DATE) == null) { // make sure every entry carries a date
                        if (ts == -1)
                            ts = System.currentTimeMillis();

                        descriptor.set(DATE, new Long(ts));
                    }

                    String readFile = descriptor.getString(FILE, "");
                    String file = readFile;
                    final int idx = file.indexOf("|");
                    if (file.indexOf("|") > 0) // is it a nested entry in a deliverer archive?
                        file = file.substring(0, idx); // yep, separate the two file names
                    else {
                        readFile = zipName + "|" + file;		// prefix with the archive name
                    }

                    if (partNumber != null) { // do we need to match a part-number?
                        if (entryType.equals("LIC")) {	// licenses are matched on their serial field, not a partnumber
                            final String readSerial = descriptor.getString("serial", "");

                            if (readSerial.equals(partNumber)) {
                                descriptor.set(FILE, readFile);	// include the name of the archive for LIC too
                                returnList.add(descriptor);
                            }
                        } else {
                            final String readPartNumber = descriptor.getString(PARTNUMBER, "");
                            final String entityName = descriptor.getString(NAME, "");

                            String ics = descriptor.getString(VERSION, "");
                            if (readPartNumber.startsWith(partNumber)) {
                                descriptor.set(FILE, readFile);
                                descriptor.set(VERSION, decodeVersion(readPartNumber, ics));
                                descriptor.set(NAME, decodeName(entityName));
                                returnList.add(descriptor);
                            }
                        }
                    } else if (eqType != null) { // do we need to match an equipment type?
                        final String readEqType = descriptor.getString("eqtype", "");
                        if (readEqType.equalsIgnoreCase(eqType)) {
                            descriptor.set(FILE, readFile);
                            returnList.add(descriptor);
                        }
                    }
                }
            }
        }

        return returnList;
    }

    // parse the 'def' file contents, store all entries
    // matching the 'partNumber' parameter in the given vector.
    @SuppressWarnings({"IOResourceOpenedButNotSafelyClosed", "OverlyComplexMethod"})
    private static void parseDEF(final ArrayList<Env> list,
                                 final InputStream is,
                                 final String zipName,
                                 final String entryType,
                                 final String partNumber,
                                 long ts) {
        boolean oms_offsets = false;

        // oms2 header fields sit on slightly different offsets due to larger part number width,
        // so just check the prefix of the file name
        try {
            String fn = zipName;
            final int fn_idx = zipName.indexOf("|");
            if (fn_idx != -1)
                fn = zipName.substring(fn_idx + 1);

            if (fn != null)
                oms_offsets = fn.startsWith("cxp") || fn.startsWith("cax");
        } catch (Exception ignored) {
	        // ignored
        }

        final int OFFSET = 8;
        final int L_NAME = oms_offsets ? 31 : 30;
        final int L_ITEM_NR = oms_offsets ? 31 : 11;
        final int L_ICS = oms_offsets ? 10 : 4;

        try {
            final byte[] header = new byte[128];
            is.readNBytes(header, 0, 128);
            is.close();

            int pos = OFFSET;

            // get entity name
            String entityName = new String(header, pos, L_NAME);
            entityName = entityName.replace('\u0000', ' ');
            entityName = entityName.trim();
            pos += L_NAME;

            // get item number
            String itemNumber = new String(header, pos, L_ITEM_NR);
            itemNumber = itemNumber.replace('\u0000', ' ');
            itemNumber = itemNumber.trim();
            pos += L_ITEM_NR;

            // get ICS value
            String ics = new String(header, pos, L_ICS);
            ics = ics.replace('\u0000', ' ');
            ics = ics.trim();
            pos += L_ICS;

            // fall back to the current time when the zip entry has no timestamp
            if (ts == -1)
                ts = System.currentTimeMillis();

            if (itemNumber.startsWith(partNumber)) {
                final Env e = new Env();
                e.set(TYPE, entryType);
                e.set(PARTNUMBER, itemNumber);
                e.set(VERSION, decodeVersion(itemNumber, ics));
                e.set(NAME, decodeName(entityName));
                e.set(DATE, new Long(ts));
                e.set(FILE, zipName);
                list.add(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // parseDEF

    // Builds the version string from the last two characters of the item
    // number combined with the ICS value.
    private static String decodeVersion(final String itemNumber, final String ics) {
        String vs = itemNumber.substring(itemNumber.length() - 2).toUpperCase();
        final boolean oms_version = itemNumber.startsWith("cxp") || itemNumber.startsWith("cax");
        if (oms_version) { // oms2: the version is already available in the item number
            vs = "" + (vs.charAt(0)) + "." + (vs.charAt(1)) + " " + ics;
        } else {
            if (Character.isLetter(vs.charAt(0)) && Character.isLetter(vs.charAt(1)))
                vs = (vs.charAt(0) - 64) + "." + (vs.charAt(1) - 65) + "." + ics;
            else
                vs = ics;
        }

        return vs;
    }

    private static String decodeName(final String fromDef) {
        final String toReturn;

        // name with appended version/arch?
        final int stripIdx = fromDef.indexOf("(");
        if (stripIdx != -1)
            toReturn = fromDef.substring(0, fromDef.indexOf("("));	// strip version
        else
            toReturn = fromDef;

        return toReturn;
    }

    /**
     * The original version of retrieveFilesForEquipment
     *
     * @param log           the logger
     * @param swLibraryRoot the root folder of the software library
     * @param entryType     the type of entry
     * @param partNumber    the part number
     * @param eqType        the eqtype string
     * @return the entries as xml, null if a problem occured somewhere.
     */
    @SuppressWarnings("OverlyComplexMethod")
    public static String retrieveFilesForEquipment(final Logger log,
                                                   final String swLibraryRoot,
                                                   final String entryType,
                                                   final String partNumber,
                                                   String eqType)
    {
        ArrayList<Env> returnList = new ArrayList<>(); // used to store return attributes used prior to call to
        // streaming out XML along with package descriptor entries

        if ((eqType != null) || (partNumber != null)) // required
        {
            String subPath = null;

            if ("SW".equals(entryType) || "FW".equals(entryType) || "LIC".equals(entryType) || "MGTAPP".equals(entryType))
                subPath = "NR/";
            else
                subPath = entryType + "/"; // other entry types have their own folder

            final String seekPath = swLibraryRoot + "/" + subPath;

            final File seekPathFile = new File(seekPath);

            if (seekPathFile.exists()) {
                if ("CFG".equals(entryType)) // configuration files
                {
                    final String[] fileList = seekPathFile.list();

                    if ((fileList != null) && (fileList.length > 0)) {
                        eqType = mapEqTypeToBrandType(log, eqType); // get user label/product ID of equipment

                        final int eqVersion = resolveEqVersion(log, eqType);

                        for (int i = 0; i < fileList.length; i++) {
                            final File f = new File(seekPath + fileList[i]);

                            if (isValidCDB(log, f.getName(), eqType, eqVersion)) {
                                final Env descriptor = new Env();
                                descriptor.set(TYPE, "CFG");
                                descriptor.set("eqtype", eqType);
                                descriptor.set(DATE, new Long(f.lastModified()));
                                descriptor.set(NAME, fileList[i]);
                                descriptor.set(FILE, entryType + "/" + fileList[i]);
                                returnList.add(descriptor);
                            }
                        }
                    }
                } else // all other file "types" (presumably zip files handled here)
                {	// include package definition files
                    final String[] fileList = seekPathFile.list(new ExtensionFilter(nrExt));

                    if ((fileList != null) && (fileList.length > 0)) {
                        for (int i = 0; i < fileList.length; i++) {
                            ZipFile zipFile = null;
                            try {
                                final String zipPath = seekPath + fileList[i];
                                zipFile = new ZipFile(zipPath);

                                if (zipPath.endsWith(pkgExt)) {
                                    final ZipEntry entry = zipFile.getEntry(PACKAGE_XML);

                                    if (entry != null) {
                                        final InputStream is = zipFile.getInputStream(entry);

                                        final Env newFile = new Env();
                                        final int r = newFile.load(is, PACKAGE_XML);
                                        if (r == 2) // notification already given
                                        {
                                            log.error("Error when parsing '" + PACKAGE_XML + "' in " + fileList[i]);
                                        } else {
                                            final ArrayList<Env> list = parseXML(newFile, subPath + fileList[i], entryType, partNumber, entry.getTime(), eqType);
                                            returnList.addAll(list);
                                        }
                                    } else {
                                        log.warn("Package was missing '" + PACKAGE_XML + "': " + zipPath);
                                    }
                                } else // any other zip file (e.g. a 'deliverer archive')
                                {
                                    final ArrayList<Env> list = new ArrayList<>();
                                    final Enumeration enumer = zipFile.entries();
                                    while (enumer.hasMoreElements()) {
                                        @SuppressWarnings({"SuppressionAnnotation", "RedundantCast"}) final ZipEntry e = (ZipEntry) enumer.nextElement();

                                        if (e.getName().endsWith(".def") || e.getName().endsWith(".bin")) {
                                            final InputStream is = zipFile.getInputStream(e);
                                            parseDEF(list, is, subPath + fileList[i] + "|" + e.getName(), entryType, partNumber, e.getTime());
                                        }
                                    }
                                    returnList.addAll(list);
                                }
                            } catch (ZipException ze) {
                                final String fileInfo = seekPath + fileList[i];
                                log.warn("Unable to parse package (" + fileInfo + "). " + ze.getMessage(), ze);
                            } catch (IOException e) {
                                final String fileInfo = seekPath + fileList[i];
                                log.error("Unable to parse package (" + fileInfo + "). " + e.getMessage(), e);
                            } finally {
                                if (zipFile != null) {
                                    try {
                                        zipFile.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            final StringWriter sw = new StringWriter();

            try {
                final Env e = new Env();
                e.setObject("entries", returnList);

                XmlUtil.saveXml(sw, e.getDOM());

                return sw.toString();
            } catch (Throwable t) {
                log.error("Error when trying to stream xml-descriptor.", t);
                return null;
            }

        } else
            log.error("Both parameters partNumber and eqType are null. Unable to find any file.");


        return null;
    }

    /**
     * The updated version of retrieveFilesForEquipment. This one uses the FTFiles instead of
     * just Strings. The FTFiles can be a ZIP file or a plain file, such as CDB files.
     *
     * @param log        the Logger
     * @param files      FTFileList that contains all the files
     * @param partNumber the item number - optional, may be null for license files
     * @param eqType     the eqtype string
     * @return the handled files as xml
     */
    @SuppressWarnings({"OverlyComplexMethod", "SuppressionAnnotation"})
    public static String retrieveFilesForEquipment(final Logger log,
                                                   final FTFileList files,
                                                   final String partNumber,
                                                   final String eqType)
    {
        final ArrayList<Env> returnList = new ArrayList<>(); // used to store return attributes used prior to call to
        // streaming out XML along with package descriptor entries

        // partNumber is optional in lic searches
        if ((eqType != null) || (partNumber != null)) // required
        {
            if ("CFG".equals(files.getEntryType())) // configuration files
            {
                // first remap the Eq-type to a ProductBrand ID
                final String new_eqType = mapEqTypeToBrandType(log, eqType);

                // resolve version
                final int eqVersion = resolveEqVersion(log, new_eqType);

                final Iterator<FTFile> it = files.iterator();
                while (it.hasNext()) {
                    final FTFile f = it.next();

                    if (isValidCDB(log, f.getFileName(), new_eqType, eqVersion)) {
                        final Env descriptor = new Env();
                        descriptor.set(TYPE, "CFG");
                        descriptor.set("eqtype", eqType);
                        descriptor.set(DATE, new Long(f.lastModified()));
                        descriptor.set(NAME, f.getName());
                        final String filename = f.getFileName();

                        // default the subpath if not supplied
                        if (filename.startsWith("/"))
                            descriptor.set(FILE, filename);
                        else
                            descriptor.set(FILE, files.getSubFolder() + "/" + filename);

                        returnList.add(descriptor);
                    }
                }
            } else // all other file "types" (presumably zip files handled here)
            {	// include package definition files
                final Iterator<FTFile> it = files.iterator();
                while (it.hasNext()) {
                    final SWFile swFile = (SWFile) it.next();
                    ZipFile zipFile = null;
                    try {

                        if (swFile.getFileName().endsWith(".zip")) {
                            if (swFile.getName().endsWith(pkgExt)) {
                                final InputStream is = swFile.getPackageXmlStream();

                                if (is != null) {
                                    final Env newFile = new Env();
                                    final int r = newFile.load(is, PACKAGE_XML);
                                    if (r == 2) // notification already given
                                    {
                                        log.error("Error when parsing '" + PACKAGE_XML + "' in " + swFile.toString());
                                    } else {
                                        String filename = swFile.getFileName();

                                        if (!filename.startsWith("/") && !filename.startsWith("."))
                                            filename = files.getSubFolder() + "/" + filename;

                                        final ArrayList<Env> list = parseXML(newFile, filename, files.getEntryType(), partNumber, swFile.getPackageXmlTime(), eqType);
                                        returnList.addAll(list);
                                    }
                                } else {
                                    log.warn("Package was missing '" + PACKAGE_XML + "': " + swFile.toString());
                                }
                            } else // any other zip file (e.g. a 'deliverer archive')
                            {
                                final ArrayList<Env> list = new ArrayList<>();
                                zipFile = swFile.getZipFile();

                                final Enumeration enumer = zipFile.entries();
                                while (enumer.hasMoreElements()) {
                                    @SuppressWarnings({"SuppressionAnnotation", "RedundantCast"}) final ZipEntry e = (ZipEntry) enumer.nextElement();

                                    if (e.getName().endsWith(".def") || e.getName().endsWith(".bin")) {
                                        final InputStream is = zipFile.getInputStream(e);
                                        parseDEF(list, is, files.getEntryType() + "/" + swFile.getFileName() + "|" + e.getName(), files.getEntryType(), partNumber, e.getTime());
                                    }
                                }
                                returnList.addAll(list);
                            }
                        }
                    } catch (IOException e) { // errors here really mean that it is not a zip-file right,
                        // or it is corrupted
                        log.error("Unable to parse package for " + swFile.getName(), e);
                    } finally {
                        if (zipFile != null) {
                            try {
                                zipFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        if ("LIC".equals(files.getEntryType())) {

            final Iterator<FTFile> it = files.iterator();
            while (it.hasNext()) {
                final FTFile f = it.next();

                if (isValidLicFile(log, f.getFileName())) {
                    final Env descriptor = new Env();
                    descriptor.set(TYPE, "LIC");
                    descriptor.set("eqtype", eqType);
                    descriptor.set(DATE, new Long(f.lastModified()));
                    descriptor.set(NAME, f.getName());
                    final String filename = f.getFileName();

                    if (filename.startsWith("/") || filename.startsWith("."))
                        descriptor.set(FILE, filename);
                    else
                        descriptor.set(FILE, files.getSubFolder() + "/" + filename);

                    returnList.add(descriptor);
                }
            }

        }

        // Simple listing of all files in the SRT folder
        if ("SRT".equals(files.getEntryType())) {
            final Iterator<FTFile> it = files.iterator();
            while (it.hasNext()) {
                final FTFile f = it.next();	// List all file

                final Env descriptor = new Env();

                descriptor.set(TYPE, "SRT");
                descriptor.set("eqtype", eqType);
                descriptor.set(DATE, new Long(f.lastModified()));
                descriptor.set(NAME, f.getName());
                final String filename = f.getFileName();

                if (filename.startsWith("/") || filename.startsWith("."))
                    descriptor.set(FILE, filename);
                else
                    descriptor.set(FILE, files.getSubFolder() + "/" + filename);

                returnList.add(descriptor);
            }

        }


        final StringWriter sw = new StringWriter();

        try {
            final Env e = new Env();
            e.setObject("entries", returnList);

            XmlUtil.saveXml(sw, e.getDOM());

            return sw.toString();
        } catch (Throwable t) {
            log.error("Error when trying to stream xml-descriptor.", t);
            return null;
        }


    }

    // performs advanced file matching of the file name and equipment type
    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "OverlyComplexMethod"})
    private static boolean isValidCDB(final Logger log,
                                      String fileName,
                                      final String eqType,
                                      final int eqVersion) {
        fileName = formatFileName(fileName);
        if (fileName.endsWith(".cdb")) {
            if (fileName.endsWith("." + eqType + ".cdb"))    // simple
            {
                return true;
            } else    // maybe a general CDB?
            {
                try {
                    // locate the equipment base type in the file name
                    final String searchFor = resolveEqBaseType(log, eqType);
                    final int search = fileName.indexOf(searchFor);
                    if (search == -1)
                        return false;

                    final int cdb = fileName.indexOf(".cdb");

                    final String cdbVersionStr = fileName.substring(search, cdb);
                    final int cdbVersion = resolveEqVersion(log, cdbVersionStr);
                    return cdbVersion <= eqVersion;
                } catch (Exception ex) {
                    log.warn("unable to resolve " + fileName + " as valid CDB.");
                    return false;
                }
            }
        } else
            return false;
    }

    private static String formatFileName(String fileName) {
        // extract format of a file
        final String fileNameFormat = fileName.substring(fileName.lastIndexOf(".") + 1);
        // lower-case the file extension
        fileName = fileName.substring(0, fileName.lastIndexOf(".") + 1) + fileNameFormat.toLowerCase();
        return fileName;
    }

    private static boolean isValidLicFile(final Logger log, final String fileName) {
        return fileName.endsWith(".xml");
    }

    /**
     * The function takes a string of equipment version and converts to a int to match the CDB and licence file format
     * AXX145_R1 100
     * AXX045_R1 100
     * SP110_1_1 110
     * SP310_2_4 240
     *
     * @param eqType the equipment version
     * @return the converted version, 100 if it cannot be resolved
     */
    @SuppressWarnings("OverlyComplexMethod")
    private static int resolveEqVersion(final Logger log, final String eqType) {
        if ("AXX155_R2".equals(eqType))
            return 200;

        try {
            final String[] indexArray = eqType.split("_");

            int revision = 0;
            if (indexArray.length == 4)
                revision = Integer.parseInt(indexArray[3]);

            final int major = Integer.parseInt(indexArray[1]);
            final int minor = Integer.parseInt(indexArray[2]);
            if (minor < 10) {
                return major * 100 + minor * 10 + revision;
            } else {
                return major * 100 + minor + revision;
            }
        } catch (Throwable th) {
            log.error("Unable to resolve version for " + eqType);
            return 100;
        }
    }

    @SuppressWarnings("OverlyComplexMethod")
    private static String resolveEqBaseType(final Logger log, final String eqType) {
        if ("AXX155_R2".equals(eqType))
            return "AXX155_R2";

        if (eqType.startsWith("SP110") || eqType.startsWith("SP210") || eqType.startsWith("SP310")) {
            // special case for service platform which are named differently
            final String[] indexArray = eqType.split("_");
            return indexArray[0];
        }

        try {
            String rest = eqType;
            final int orig = rest.length();
            int end = rest.length(); // end of search

            final int major_minor = rest.lastIndexOf("_");
            if (major_minor == -1)
                return null;
            final String minorStr = rest.substring(major_minor + 1);

            rest = rest.substring(0, major_minor);
            final int name_major = rest.lastIndexOf("_");
            if (name_major != -1) {
                final String majorStr = rest.substring(name_major + 1);
                try {
                    Integer.parseInt(majorStr);
                    Integer.parseInt(minorStr);

                    // both are valid, search will only occur on name
                    end = name_major;
                } catch (NumberFormatException nfe) {
                    // not numeric, use the whole type
                    end = orig;
                }
            }

            return eqType.substring(0, end);
        } catch (Throwable th) {
            log.error("Unable to resolve base type for " + eqType);
            return null;
        }
    }

}
