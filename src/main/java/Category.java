/*
 * Models a category as a TextObject stored under the "category" tag. Each construction also
 * registers the name in the shared CategoryMap, so every category read from a node or typed in
 * becomes a known category application-wide.
 */
import org.w3c.dom.Node;

public class Category extends TextObject {
    public Category(String text) {
        super("category", text);

        CategoryMap.defaultCategoryMap().addCategory(text);
    }
    
    public Category(Node nu) { this(PaperUtilities.extractText(nu)); }
    
    public String getName() { return toString(); }
}
