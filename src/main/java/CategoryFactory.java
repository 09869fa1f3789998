/**
 * Makes CategoryFactory turn text under the "category" tag into Category objects.
 */
public class CategoryFactory extends TextObjectFactory {
    public CategoryFactory() { super("category"); }
    
    public Object objectFromText(String text) {
        return new Category(text);
    }
}
