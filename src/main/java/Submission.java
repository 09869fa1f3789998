import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Where and when a paper was submitted: a Citation written as &lt;submitted&gt;.
 */
public class Submission extends Citation {
    public Submission() {
    }

    public Submission(Node submittedNode) {
        super(submittedNode);
    }

    public Node asNode(Document owner) {
        Node submitted = owner.createElement("submitted");
        appendDataTo( submitted );

        return submitted;
    }
}
