/*
 * Keeps one shared registry that maps each category name to its underscore-normalized form and
 * notifies listeners when a new name appears. categorize uses this registry to group a database's
 * selected, non-trash papers. Each category in the registry gets one list, and a "Ten Most Recent"
 * list holds the first ten papers in SortByDate order.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CategoryMap {
    private static CategoryMap instance = new CategoryMap();

    /**
     * Returns a map from label to list of papers. Every registered category gets a list, even an
     * empty one, and a paper can appear in several lists. Sorting once up front also leaves each
     * category list in SortByDate order.
     */
    public static Map categorize(PapersDB aPapersDB) {
        Map result = new HashMap();
        
        List selected = new ArrayList(aPapersDB.selectedPapers());
        Collections.sort( selected, SortByDate.instance() );
        List tenMostRecent = new ArrayList();
        int topTenCount = 0;
        // Trash papers are skipped without counting, so with twelve papers where the third is
        // trash, the list holds papers 1, 2 and 4 through 11.
        for(Iterator topTenIterator = selected.iterator(); topTenCount < 10 & topTenIterator.hasNext(); ) {
            Paper p = (Paper) topTenIterator.next();
            if (!p.isTrash()) {
                topTenCount += 1;
                tenMostRecent.add(p);
            }
        }
        result.put( "Ten Most Recent", tenMostRecent );
        
        String[] categories = CategoryMap.defaultCategoryMap().categoriesArray();
        int categoryCount = categories.length;
        List[] lists = new List[categoryCount];

        for (int i = 0; i < categoryCount; i++) {
            List newList = new ArrayList();
            lists[i] = newList;
            result.put( categories[i], newList );
        }
        
        

        for (Iterator iter = selected.iterator(); iter.hasNext(); ) {
            Paper p = (Paper) iter.next();
            for (int i = 0; i < categoryCount; i++) {
                String category = categories[i];
                if (p.isInCategory( category ) & !p.isTrash()) {
                    lists[i].add(p);
                }
            }
        }
        
        return result;
    }

    public static CategoryMap defaultCategoryMap() { return instance; }
    
    public static Iterator categoriesIterator() { return CategoryMap.defaultCategoryMap().categories().iterator(); }
    
    /**
     * "Ten Most Recent" has no registry entry, so its normalized name is supplied here, and an
     * unknown name returns null.
     */
    public static String get(Object name) {
        if ("Ten Most Recent".equals(name)) {
            return "ten_most_recent";
        } else {
            return (String) CategoryMap.defaultCategoryMap().map().get(name);
        }
    }

    private Map categoryMap = new HashMap();
    private List listeners = new ArrayList();

    private void addCategory(String name, String normalizedName) {
        categoryMap.put( name, normalizedName );
    }

    /**
     * Listeners are told only about names not seen before, so repeated Category construction with
     * the same text causes no events.
     */
    public void addCategory(String name) {
        if (categoryMap.containsKey(name)) {
            return;
        } else {
            addCategory(name, normalizedNameFor(name));
            for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
                CategoryMapListener listener = (CategoryMapListener) iter.next();
                listener.categoriesChanged(this);
            }
        }
    }
    
    public static String normalizedNameFor(String aCategory) { return PaperUtilities.spaceToUnderscore(aCategory); }

    public Map map() { return categoryMap; }

    /**
     * Returns the map's live key set, so the result reflects later additions.
     */
    public Collection categories() { return map().keySet(); }
    
    public String[] categoriesArray() {
        Collection keys = categories();
        String[] categories = new String[keys.size()];
        keys.toArray(categories);
        // Uses natural String order, so the sort is case-sensitive and uppercase names come before
        // lowercase ones.
        Arrays.sort(categories);
        return categories;
    }
    
    public void addListener(CategoryMapListener aListener) { listeners.add( aListener ); }
    
    public void removeListener(CategoryMapListener aListener) { listeners.remove( aListener ); }
}
