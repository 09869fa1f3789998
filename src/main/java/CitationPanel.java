/*
 * Provides a Swing form for editing a Citation's journal, volume and date text. A document
 * listener on each field copies the edit into the current citation as the user types. setCitation
 * fills the fields with the citation detached, and the three setters check for a detached
 * citation, so this refill writes nothing back. Fields are disabled until a citation with at least
 * one non-null value is shown.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class CitationPanel extends JPanel {
    private Citation citation;
    /**
     * Field initializers run before the rest of the constructor body, so the journal label and
     * field become the grid's first row.
     */
    private JTextField journalField = addLabeledField("Journal:", 35);
    private JTextField volumeField;
    private JTextField dateField;

    public CitationPanel() {
        super(new SpringLayout());
        WTools.addDocumentListener(journalField, new DocumentAdapter() {
                public void documentUpdated() {
                    setJournal();
                }
        });
        
        volumeField = addLabeledField("Volume:", 38);
        WTools.addDocumentListener(volumeField, new DocumentAdapter() {
                public void documentUpdated() {
                    setVolume();
                }
        });
        
        dateField = addLabeledField("Date:", 14);
        WTools.addDocumentListener(dateField, new DocumentAdapter() {
                public void documentUpdated() {
                    setDate();
                }
        });
        
        setFieldsEnabled(false);

        // The grid of 3 rows and 2 columns matches the three label-and-field pairs added above,
        // and adding another field means changing these counts.
        SpringUtilities.makeCompactGrid(this, 3, 2, 6, 6, 6, 6);
    }

    private void setJournal() {
        if (citation != null) {
            citation.setJournal(journalField.getText());
        }
    }

    private void setVolume() {
        if (citation != null) {
            citation.setVolume(volumeField.getText());
        }
    }

    /**
     * Text that does not parse is ignored, so a date typed halfway leaves the previous date in
     * place.
     */
    private void setDate() {
        if (citation != null) {
            try {
                citation.setDate(dateField.getText());
            } catch (IllegalArgumentException iae) {
            }
        }
    }

    private JTextField addLabeledField(String label, int length) {
            add(new JLabel(label));
            JTextField field = new JTextField(length);
            
            add( field );
            return field;
    }

    public void setCitation(Citation aCitation) {
        // Detaching first means document events raised while the fields are refilled find no
        // citation and change nothing.
        citation = null;
        if (aCitation == null) { 
            setAllNull();
        }
        else {
            setFieldValues( aCitation.getJournal(), aCitation.getVolume(), aCitation.getDate() );
        }
        citation = aCitation;
    }
    
    private void setAllNull() { setFieldValues(null, null, null); }

    private String stringify(Object o) {
        if (o == null) return "";
        return o.toString();
    }

    private void setFieldValues(String journal, String volume, PaperDate date) {
        // A citation whose journal, volume and date are all null leaves the fields disabled even
        // though it is attached.
        if (journal == null && volume == null && date == null) {
            setFieldsEnabled(false);
        } else {
            setFieldsEnabled(true);
        }

        WTools.setText( journalField, stringify(journal) );
        WTools.setText( volumeField, stringify(volume) );
        WTools.setText( dateField, stringify(date) );
    } 

    public void setFieldsEnabled(boolean enabled) {
        journalField.setEnabled( enabled );
        volumeField.setEnabled( enabled );
        dateField.setEnabled( enabled );
    }
}
