/*
 * Holds objects made by a factory from the child elements of a DOM node, and writes them back as
 * an element with one child per object. A collection can also be built empty, copied, or merged
 * from two collections. The factory decides which child tag is read and which class each text
 * becomes, so subclasses change behaviour by passing a different factory. A copy gets its own list
 * but shares the element objects.
 */
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ordered list of TextObjects written as &lt;tagName&gt; holding one child per object. It sorts
 * and prints by the texts joined with ", ".
 */
public class TextObjectCollection implements Comparable, Nodeable {
    private String tagName;
    private TextObjectFactory factory;
    private List elements;

    public TextObjectCollection(String tagName, TextObjectFactory factory) {
        this.tagName = tagName;
        this.factory = factory;
        elements = new ArrayList();
    }

    /**
     * Reads each child element that the factory names; other children are ignored.
     */
    public TextObjectCollection(Node n, TextObjectFactory factory) {
        // The collection takes the node's own name as its tag, so a links node gives tagName
        // links.
        this(n.getNodeName(), factory);
        NodeList subNodes = n.getChildNodes();
        int size = subNodes.getLength();
        for (int i = 0; i < size; i++) {
            Node node = subNodes.item(i);
            // Only direct children are examined, and text nodes have other names, so they are
            // skipped. Each text is trimmed before the factory sees it.
            if (node.getNodeName().equals(factory.tagName())) {
                elements.add(factory.objectFromText(PaperUtilities.extractText(node)));
            }
        }
    }

    /**
     * The union of both, c1's elements first, each text once.
     */
    public TextObjectCollection(TextObjectCollection c1, TextObjectCollection c2) {
        // The result takes c1's tag and factory; c2's are not used.
        this(c1.tagName, c1.factory);
        addAllNew(c1.elements);
        addAllNew(c2.elements);
    }

    public TextObjectCollection(TextObjectCollection aCollection) {
        this(aCollection.tagName, aCollection.factory);
        elements.addAll(aCollection.elements);
    }

    private void addAllNew(List others) {
        for (Iterator iter = others.iterator(); iter.hasNext(); ) {
            Object o = iter.next();
            // contains uses equals, so objects with the same text count as one, and duplicates
            // within c1 are dropped too. Example: c1 [a, b] and c2 [b, c] give [a, b, c].
            if (!elements.contains(o)) {
                elements.add(o);
            }
        }
    }

    /**
     * Returns the live list.
     */
    public List elements() { return elements; }

    public void addElement(String text) {
        elements.add(factory.objectFromText(text));
    }

    public void removeElement(String text) {
        // List.remove calls the new TextObject's equals, which matches the first element that is a
        // TextObject with this text. Only that first match is removed.
        elements.remove(new TextObject(tagName, text));
    }

    public Node asNode(Document owner) {
        // Every element must be Nodeable for nodeWithChildren.
        return NodeUtilities.nodeWithChildren(owner, tagName, elements);
    }

    public int compareTo(Object o) {
        // Orders collections by their joined text, so [b] sorts after [a, z], because "b" is
        // greater than "a, z".
        return toString().compareTo(o.toString());
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        for (Iterator iter = elements.iterator(); iter.hasNext(); ) {
            buffer.append(iter.next().toString());
            // The separator goes only between texts, never after the last one.
            if (iter.hasNext()) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }
}
