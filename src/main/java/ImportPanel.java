/*
 * Lists the papers from the downloaded file that are not yet in the current database, for choosing
 * which to import or discard. Import, delete and undelete each wrap the affected papers in a
 * temporary PapersDB, remove it from the new database and merge it into the current one, or the
 * reverse for undelete. Both databases are shared with the application, so these moves change what
 * it saves. After each move the application logs the new counts, and delete and undelete also tell
 * the table model to reload from the new database.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * creates a tab where new items can be selected for import and/or marked for deletion
 */
public class ImportPanel extends JPanel implements MenuBarProvider {

    private DBUpdater application;
    PapersDB newPapersDB;    
    PapersDB currentPapersDB;
    PapersTableModel model;
    PapersTable table;
    private JMenuBar menuBar;
    /**
     * Holds deleted papers in order for undelete: last in, first restored.
     */
    ArrayList trashedList;
    
    public ImportPanel(DBUpdater application, PapersDB newPapers, PapersDB currentPapers ) {
        this.application= application;
        this.newPapersDB= newPapers;
        this.currentPapersDB= currentPapers;
        this.trashedList= new ArrayList(10); // papers that can be undeleted, most recent last
        
        // remove papers that show up in both new and currents
        int newPaperCount= newPapersDB.size();
        // Must run before the model is built, so the table never lists a paper the current
        // database already holds.
        newPapersDB.removeAll(currentPapersDB);
        // If 5 papers arrived and all 5 were already present, the size drops from 5 to 0 and a
        // warning is logged; if none arrived, only an info line is logged.
        if ( newPapersDB.size() == 0 ) {
            if ( newPaperCount==0 ) {
                Util.getLogger("").info("no new papers");
            } else {
                Util.getLogger("").warning("newly discovered papers were already in database");
            }
        }
        
        this.menuBar= createMenuBar();
        
        setLayout( new BorderLayout() );
        
        model= new PapersTableModel( newPapersDB, 
                new PaperTransform[] { 
                        PaperTransform.SELECT,
                        PaperTransform.TITLE, 
                        PaperTransform.JOURNAL, 
                        PaperTransform.AUTHORS, 
                        PaperTransform.DATE,
                        PaperTransform.E_COPY
                      } );
        table= new PapersTable(model);
        JScrollPane scrollPane= new JScrollPane(table);
        // Sizes the table's viewport to 500 by 300 pixels, which decides the frame's packed size
        // when this is the first tab.
        table.setPreferredScrollableViewportSize( new Dimension( 500, 300 ) );
        add( scrollPane, BorderLayout.CENTER );
    }

    /**
     * create the menu bar for the ImportPanel, and connect actions.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar= new JMenuBar();

        JMenu fileMenu= new JMenu("File");
        fileMenu.add( WTools.createSaveMenuItem(application) );
        fileMenu.add( WTools.createQuitMenuItem(application) );
        menuBar.add(fileMenu);

        JMenu selectMenu= new JMenu("Select");
        
        JMenuItem selectAll= new JMenuItem("Select All");
        selectAll.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { model.selectAll(); }
        } );
        selectMenu.add(selectAll);
        JMenuItem selectNone= new JMenuItem("Select None");
        selectNone.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { model.selectNone(); }
        } );
        selectMenu.add(selectNone);        
        JMenuItem selectNoECopy= new JMenuItem("Select No E-Copy");
        selectNoECopy.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { model.selectNoECopy(); }
        } );
        selectMenu.add(selectNoECopy);        
        JMenuItem selectAuthor= new JMenuItem("Select Author...");
        selectAuthor.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { 
                // Returns null when the dialog is cancelled, so cancelling leaves the selection
                // alone.
                String surname= JOptionPane.showInputDialog( frame(), "Enter A Surname", "Select Papers By Author", JOptionPane.PLAIN_MESSAGE );
                if ( surname!=null ) model.selectWithSurname(surname);
            }
        } );
        selectMenu.add(selectAuthor);
        JMenuItem selectHighlighted= new JMenuItem("Selected Highlighted Rows");
        selectHighlighted.addActionListener( new ActionListener() {
			// Turns the highlighted rows into the model's selection, the set that Import acts on.
			public void actionPerformed(ActionEvent e) { model.select( table.getSelectedRows() ); }
        } );
        selectMenu.add(selectHighlighted);
        JMenuItem invertSelection= new JMenuItem("Invert Selection");
        invertSelection.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) { model.invertSelection(); }
        } );
        selectMenu.add(invertSelection);
        menuBar.add(selectMenu);
        
        JMenu trashMenu= new JMenu("Delete");
        trashMenu.add( new JMenuItem( createTrashAction() ) );
        trashMenu.add( new JMenuItem( createUntrashAction() ) );
        menuBar.add(trashMenu);  
        
        JMenu importMenu= new JMenu("Import");
        importMenu.add(new JMenuItem( createImportAction() ));
        menuBar.add(importMenu);
        
        return menuBar;
        
    }

    /**
     * return an Action that marks the highlighted papers as trash, moving them
     * from the new database into the current one.
     */
    private Action createTrashAction() {
        Action trashAction= new AbstractAction("Delete Highlited") {
			public void actionPerformed(ActionEvent e) {
                ArrayList trashList= new ArrayList();
                int[] rows= table.getSelectedRows();
                for ( int i=0; i<rows.length; i++ ) {
                    Paper p= model.getPaper(rows[i]);
                    // Flagged papers go into the current database rather than being dropped, so
                    // the deletion is kept when the database is saved.
                    p.setTrash(true);
                    trashList.add(p);
                }
                PapersDB chosen= new PapersDB( trashList );

                newPapersDB.removeAll(chosen);
                currentPapersDB.mergeWith(chosen);
                // Added in highlight order, so undelete brings them back one at a time, last
                // first: after deleting A then B, undelete returns B.
                trashedList.addAll(trashList);
                DBUpdater.getInstance().reportDBStatus();
                // Reloads the table so the moved rows disappear from view.
                model.databaseChanged(newPapersDB);
            }            
        };

        return trashAction;
    }
    
    /**
     * return an Action that restores the most recently trashed paper, moving it
     * from the current database back into the new one.
     */
    private Action createUntrashAction() {
        Action undeleteAction= new AbstractAction("Undelete") {
			public void actionPerformed(ActionEvent e) {
                // Does nothing when there is nothing left to restore.
                if ( trashedList.size()>0 ) {
                    Paper p= (Paper)trashedList.remove( trashedList.size()-1 ); 
                    p.setTrash(false);
                    ArrayList trashList= new ArrayList();
                    trashList.add(p);
                    PapersDB chosen= new PapersDB( trashList );
                    // Reverses the delete: the paper leaves the current database and rejoins the
                    // new one with its trash flag cleared.
                    currentPapersDB.removeAll(chosen);
                    newPapersDB.mergeWith(chosen);
                    DBUpdater.getInstance().reportDBStatus();
                    model.databaseChanged(newPapersDB);
                }
            }
        };

        return undeleteAction;
    }

    /**
     * return an Action that marks the selected papers as changed and moves them
     * from the new database into the current one.
     */
    private Action createImportAction() {
        Action importAction= new AbstractAction("Import Selected") {
			public void actionPerformed(ActionEvent e) {                                
                List papers=  model.selectedPapers();
                // Papers are marked changed before they enter the current database, which is saved
                // as a whole by save.
                for ( int i=0; i<papers.size(); i++ ) ((Paper)papers.get(i)).setChanged(true);                
                // Asks the model for its selection again, which at this point holds the same
                // papers just marked.
                PapersDB chosen= new PapersDB( model.selectedPapers() );
                newPapersDB.removeAll(chosen);
                currentPapersDB.mergeWith(chosen);
                DBUpdater.getInstance().reportDBStatus();
            }
        };
        
        return importAction;
    }

    private Frame frame() {
        // Finds this panel's parent frame, falling back to Swing's shared frame when it has none,
        // so the dialog is placed over the window.
        return JOptionPane.getFrameForComponent(this);
    }

    public JMenuBar menuBar() {
        return this.menuBar;
    }

}
