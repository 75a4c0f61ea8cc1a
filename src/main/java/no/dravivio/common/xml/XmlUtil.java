/*
 * Serialises DOM documents to text through the JAXP identity transformer.
 */
package no.dravivio.common.xml;

import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * XML helpers.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    /**
     * Writes the document as indented XML text.
     */
    public static void saveXml(Writer out, Document doc) throws TransformerException {
        // A new factory and Transformer are made on each call, so concurrent saves share no
        // transformer.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        // INDENT adds line breaks, and the indent width is left at the implementation's default.
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        // The Writer is not closed here, so the caller keeps ownership of it.
        t.transform(new DOMSource(doc), new StreamResult(out));
    }
}
