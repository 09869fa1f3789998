import java.util.List;

/**
 * A PapersTableModel over the database's selected papers.
 */
public class SelectedPapersTableModel extends PapersTableModel {
    public SelectedPapersTableModel(PapersDB aPapersDB, PaperTransform[] someTransforms) {
        super(aPapersDB, someTransforms);
    }

    protected List papers() {
        return database.selectedPapers();
    }
}
