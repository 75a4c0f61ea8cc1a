package no.dravivio.common;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A tree of named values read from and written to XML. The attributes of an element are its
 * values; each child element is a list, holding one Env per element inside it.
 */
public class Env {

    /**
     * Each value is either text or an ArrayList of Env. Insertion order is kept, so getDOM writes
     * values in the order they were read or set.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Reads the XML document of the stream into this Env.
     *
     * @param is   the XML text
     * @param name the name of the document, for the log
     * @return 0, or 2 when the document could not be parsed (the failure is logged)
     */
    public int load(InputStream is, String name) {
        try {
            // The root element's name is not checked, so any root is read; getDOM writes "env".
            read(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement());
            return 0;
        } catch (Exception e) {
            Logger.getLogger(Env.class).error("Unable to parse " + name, e);
            return 2;
        }
    }

    private void read(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            // Loading into a filled Env overwrites keys of the same name and keeps the others.
            values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Text and comments between elements are skipped.
            if (child instanceof Element) {
                // Only the elements inside the child become Envs; the child's own attributes and
                // text are dropped.
                ArrayList<Env> list = new ArrayList<Env>();
                for (Node item = child.getFirstChild(); item != null; item = item.getNextSibling()) {
                    if (item instanceof Element) {
                        Env env = new Env();
                        env.read((Element) item);
                        list.add(env);
                    }
                }
                // A later child of the same name replaces the earlier list, and an attribute of
                // that name too.
                values.put(child.getNodeName(), list);
            }
        }
    }

    /**
     * @return the list under the key, empty when there is none
     */
    @SuppressWarnings("unchecked")
    public ArrayList<Env> getList(String key) {
        Object value = values.get(key);
        // A text value also gives an empty list. The new list is not stored, so adding to it
        // leaves this Env unchanged.
        return value instanceof ArrayList ? (ArrayList<Env>) value : new ArrayList<Env>();
    }

    /**
     * @return the text of the value, or null when absent
     */
    public String getString(String key) {
        Object value = values.get(key);
        // A list value gives the list's own text.
        return value == null ? null : value.toString();
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    /**
     * Sets the value to the text of the object.
     */
    public void set(String key, Object value) {
        // Stores text: null becomes "null", and a list set this way is written as an attribute.
        values.put(key, String.valueOf(value));
    }

    /**
     * Sets the value to the object itself; a List of Env is written as a list.
     */
    public void setObject(String key, Object value) {
        // A List value must hold only Env items, or getDOM fails on the cast.
        values.put(key, value);
    }

    /**
     * @return a document that load reads back into the same tree
     */
    public Document getDOM() throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        doc.appendChild(toElement(doc, "env"));
        return doc;
    }

    private Element toElement(Document doc, String tag) {
        Element element = doc.createElement(tag);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            // Any List is written as a list, but getList reads only an ArrayList back.
            if (entry.getValue() instanceof List) {
                Element list = doc.createElement(entry.getKey());
                for (Object item : (List<?>) entry.getValue()) {
                    // Each item is written as "entry"; load accepts any tag for an item.
                    list.appendChild(((Env) item).toElement(doc, "entry"));
                }
                element.appendChild(list);
            } else {
                element.setAttribute(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return element;
    }
}
