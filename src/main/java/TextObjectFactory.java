/**
 * Names the child element a TextObjectCollection reads, and makes an object from its text.
 */
public class TextObjectFactory {
    private String tagName;

    public TextObjectFactory(String tagName) {
        this.tagName = tagName;
    }

    public String tagName() { return tagName; }

    public Object objectFromText(String text) {
        return new TextObject(tagName, text);
    }
}
