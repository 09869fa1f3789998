/*
 * A text value tagged with an element name; it writes itself to a DOM element and compares by its
 * text.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A piece of text written as &lt;tagName&gt;text&lt;/tagName&gt;. Equal and hashed by its text alone.
 */
public class TextObject implements Nodeable {
    private String tagName;
    private String text;

    public TextObject(String tagName, String text) {
        this.tagName = tagName;
        this.text = text;
    }

    public Node asNode(Document owner) {
        Element element = owner.createElement(tagName);
        element.appendChild(owner.createTextNode(text));
        return element;
    }

    public boolean equals(Object o) {
        // Compares with o.toString(), so any TextObject with the same text is equal, whatever its
        // tag or subclass. removeElement in TextObjectCollection relies on this.
        return (o instanceof TextObject) && text.equals(o.toString());
    }

    /**
     * Hashes the text only, which matches equals.
     */
    public int hashCode() { return text.hashCode(); }

    public String toString() { return text; }
}
