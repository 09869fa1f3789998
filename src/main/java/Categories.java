/*
 * Holds a paper's category names as a TextObjectCollection of Category elements. A HashSet of the
 * same names sits alongside it for constant-time membership checks and to stop duplicates. Each
 * constructor and each add or remove keeps the set in step with the collection's elements.
 * NULL_CATEGORIES is a shared instance that refuses changes, prints as empty text and orders
 * before any other Categories.
 */
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class Categories extends TextObjectCollection {
    public static final Categories NULL_CATEGORIES =
                                       new Categories() {
                                           public void addCategory(String name) {
                                               throw new UnsupportedOperationException();
                                           }

                                           public void removeCategory(String name) {
                                               throw new UnsupportedOperationException();
                                           }

                                           // Only the shared instance itself compares equal, and
                                           // every other object is treated as greater, so this
                                           // instance sorts first.
                                           public int compareTo(Object o) {
                                               if (o == this) {
                                                   return 0;
                                               } else {
                                                   return -1;
                                               }
                                           }

                                           public String toString() {
                                               return "";
                                           }
                                       };
    /**
     * Mirrors the element names, filled from each element's toString.
     */
    private HashSet categoriesSet;

    public Categories() {
        super("categories", new CategoryFactory());
        categoriesSet = new HashSet();
    }

    public Categories(Node n) {
        super(n, new CategoryFactory());
        categoriesSet = new HashSet();
        for(Iterator iter = elements().iterator(); iter.hasNext();) {
            categoriesSet.add(iter.next().toString());
        }
    }

    /**
     * The name set is the union of both inputs' sets, so a name present in both appears once.
     */
    public Categories(Categories c1, Categories c2) {
        super(c1, c2);
        categoriesSet = new HashSet();
        categoriesSet.addAll(c1.categoriesSet);
        categoriesSet.addAll(c2.categoriesSet);
    }

    public Categories mergeWith(Categories aCategories) {
        return new Categories(this, aCategories);
    }

    public Categories(Categories aCategories) {
        super(aCategories);
        categoriesSet = new HashSet();
        categoriesSet.addAll(aCategories.categoriesSet);
    }


    public List getCategories() {
        return elements();
    }

    public void addCategory(String aCategory) {
        // A name already present is ignored, so the collection never holds it twice.
        if (!categoriesSet.contains(aCategory)) {
            categoriesSet.add(aCategory);
            super.addElement(aCategory);
        }
    }

    public void removeCategory(String aCategory) {
        if (categoriesSet.contains(aCategory)) {
            categoriesSet.remove(aCategory);
            super.removeElement(aCategory);
        }
    }

    public boolean hasCategory(String aCategory) {
        return categoriesSet.contains(aCategory);
    }
}
