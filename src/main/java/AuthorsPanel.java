/*
 * Provides a Swing panel for editing one paper's authors. It combines a one-column table over
 * AuthorsTableModel with buttons to add an author through an input dialog and to remove the
 * selected rows. Every control starts disabled and is enabled only once setAuthors receives a
 * non-null Authors.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AuthorsPanel extends JPanel {
    private JButton addAuthor;
    private JButton removeAuthors;
    private AuthorsTableModel model;
    private JTable table;

    public AuthorsPanel() {
        super(new BorderLayout());
        model = new AuthorsTableModel();
        table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(200,150));
        
        add( new JScrollPane(table), BorderLayout.CENTER );

        JPanel authorsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        addAuthor = new JButton("Add Author...");
        addAuthor.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String author =
                    JOptionPane.showInputDialog(null, "Enter New Author's Name");
                // null when the dialog was cancelled
                if (author != null) {
                    // The model drops text that has no comma, so such input adds no row.
                    model.addAuthor(author);
                }
            }
        });
        authorsPanel.add(addAuthor);
        
        removeAuthors = new JButton("Remove Selected Authors");
        removeAuthors.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Selected row indices go straight to the model, which treats them as list
                // indices.
                model.remove(table.getSelectedRows());
            }
        } );
        authorsPanel.add(removeAuthors);

        add( authorsPanel, BorderLayout.SOUTH );

        setFieldsEnabled(false);
    }
    
    public void setAuthors(Authors anAuthors) {
        model.setAuthors(anAuthors);
        // Passing null clears the table and disables editing, because the model then reports zero
        // rows.
        setFieldsEnabled(anAuthors != null);
    }

    public void setFieldsEnabled(boolean enabled) {
        addAuthor.setEnabled(enabled);
        removeAuthors.setEnabled(enabled);
        table.setEnabled(enabled);
    }
}
