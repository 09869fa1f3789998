import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An object that can write itself as a DOM node owned by the given document.
 */
public interface Nodeable {
    public Node asNode(Document owner);
}
