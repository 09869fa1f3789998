/**
 * Lets objects be called back when the shared category registry gains a name.
 */
public interface CategoryMapListener {
    public void categoriesChanged(CategoryMap aMap);
}
