/**
 * Defines the named columns for a table of papers: each constant maps a Paper to a cell value, a
 * sort key, a preferred width and a value class, and may accept edits. Subclasses supply valueFor;
 * comparableFor, isEditable and setValueFor add sorting and editing on top of it.
 * BooleanPaperTransform turns a boolean test into Boolean cell values and ComparableBoolean sort
 * keys. SELECT is the only editable column that writes to the paper.
 */
public abstract class PaperTransform {
    public static final PaperTransform SELECT = new BooleanPaperTransform("Select", 30) {
	public boolean booleanValueFor(Paper aPaper) {
	    return aPaper.isSelected();
	}
	public boolean isEditable() {
	    return true;
	}

	// Passes the raw cell value to the paper, which takes the Object as it is.
	public void setValueFor(Paper aPaper, Object value) {
	    aPaper.setIsSelected(value);
	}
    };

    public static final PaperTransform CHANGED = new BooleanPaperTransform("Changed", 30) {
	public boolean booleanValueFor(Paper aPaper) {
	    return aPaper.isChanged();
	}

	public boolean isEditable() {
	    return false;
	}

	// Marked not editable, yet overrides setValueFor with a no-op, so a stray call does nothing
	// instead of throwing.
	public void setValueFor(Paper aPaper, Object value) {
	    // does nothing
	}
    };

    public static final PaperTransform TITLE = new PaperTransform("Title", 250) {
	public Object valueFor(Paper aPaper) {
	    return aPaper.getTitle();
	}
    };

    public static final PaperTransform JOURNAL = new PaperTransform("Journal", 100) {
	public Object valueFor(Paper aPaper) {
	    return aPaper.getJournal();
	}
    };

    public static final PaperTransform AUTHORS = new PaperTransform("Authors", 100) {
	public Object valueFor(Paper aPaper) {
	    return aPaper.getAuthors();
	}
    };

    public static final PaperTransform DATE = new PaperTransform("Date", 70) {
	public Object valueFor(Paper aPaper) {
	    PaperDate date = aPaper.getPublicationDate();
	    if (date != null) {
		return date;
	    } else {
		// Substitutes a placeholder date so that comparableFor never returns null for a paper with
		// no date.
		return PaperDate.NULL_DATE;
	    }
	}
    };

    public static final PaperTransform CITATIONS = new PaperTransform("Citations", 75) {
	public Object valueFor(Paper aPaper) {
	    return new Integer(aPaper.getNumCites());
	}

	// Reports Integer to match the boxed citation count that valueFor returns.
	public Class valueClass() {
	    return Integer.class;
	}
    };

    public static final PaperTransform E_COPY = new PaperTransform("E-Copy", 35) {
	public Object valueFor(Paper aPaper) {
	    // A local copy takes precedence, so a paper that is both local and available shows
	    // "Local".
	    if (aPaper.haveElectronicCopy()) {
		return "Local";
	    } else if (aPaper.isElectronicCopyAvailable()) {
		return "Available";
	    } else {
		return "None";
	    }
	}
    };

    public static final PaperTransform HAVE_E_COPY = new BooleanPaperTransform("Have E-Copy", 35) {
	public boolean booleanValueFor(Paper aPaper) {
	    return aPaper.haveElectronicCopy();
	}
    };

    public static final PaperTransform CATEGORIES = new PaperTransform("Categories", 50) {
	public Object valueFor(Paper aPaper) {
	    Categories cats = aPaper.getCategories();
	    if (cats != null) {
		return cats;
	    } else {
		// Same substitution as DATE, so papers without categories still yield a non-null value.
		return Categories.NULL_CATEGORIES;
	    }
	}
    };

    public static final PaperTransform E_COPY_AVAILABLE = new BooleanPaperTransform("E-Copy Available", 35) {
	public boolean booleanValueFor(Paper aPaper) {
	    return aPaper.isElectronicCopyAvailable();
	}
    };

    private String name;
    private int preferredWidth;

    public PaperTransform(String aName, int preferredWidth) {
	this.name = aName;
	this.preferredWidth = preferredWidth;
    }

    public String name() {
	return this.name;
    }

    public int preferredWidth() {
	return this.preferredWidth;
    }

    public Class valueClass() {
	return Object.class;
    }

    public abstract Object valueFor(Paper aPaper);


    /**
     * Casts the display value, so this works only where valueFor returns a Comparable; otherwise
     * the cast throws ClassCastException.
     */
    public Comparable comparableFor(Paper aPaper) {
	return (Comparable) this.valueFor(aPaper);
    }

    public boolean isEditable() {
	return false;
    }

    /**
     * Transforms that are not editable throw here, so callers should check isEditable first.
     */
    public void setValueFor(Paper aPaper, Object value) {
	throw new UnsupportedOperationException("This transform doesn't support setting values");
    }

    private static abstract class BooleanPaperTransform extends PaperTransform {
	public BooleanPaperTransform(String name, int preferredWidth) {
	    super(name, preferredWidth);
	}

	protected abstract boolean booleanValueFor(Paper aPaper);

	public Object valueFor(Paper aPaper) {
	    // Returns the shared Boolean constants instead of allocating new objects.
	    return booleanValueFor(aPaper) ? Boolean.TRUE : Boolean.FALSE;
	}

	public Comparable comparableFor(Paper aPaper) {
	    // Sorts through ComparableBoolean instead of the Boolean returned by valueFor.
	    return ComparableBoolean.valueOf(booleanValueFor(aPaper));
	}

	public Class valueClass() {
	    return Boolean.class;
	}
    }
}
