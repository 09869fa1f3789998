public interface PapersDBListener {
    /**
     * Called after papers are added to or removed from aPapersDB.
     */
    public void databaseChanged(PapersDB aPapersDB);
}
