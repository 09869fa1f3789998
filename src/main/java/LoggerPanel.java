/*
 * Shows the message of the latest record logged to a java.util.logging Logger in a Swing label.
 * The constructor registers this panel's handler on the logger. From then on, publish hands each
 * record to the event thread, which appends it to a bounded history and puts its message in the
 * label. createFramed shows the panel in its own frame and takes the handler off the logger once
 * that frame has been disposed.
 */
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Simple test log handler that will catch logged events for testing.
 */

public class LoggerPanel extends JPanel {
    /**
     * Created during field initialisation, before the constructor body runs, so getHandler already
     * returns it when the constructor registers it.
     */
    MyHandler handler = new MyHandler( this );
    Logger logger;
    JLabel label;
    ArrayList logRecords;  // messages that have been received, from old to new
    private final static int MAX_RECORDS = 10; // max to hold

    // use the create/createFramed factory methods instead.
    private LoggerPanel(Logger _logger) {
        super( new BorderLayout() );
        // Changes the tooltip delay for the whole application, not only for this panel.
        ToolTipManager.sharedInstance().setInitialDelay( 0 );
        logRecords = new ArrayList( MAX_RECORDS );
        logger = _logger;
        // From here on, each record published to this logger replaces the label text, on the event
        // thread, whatever thread logged it.
        logger.addHandler( getHandler() );

        // The dashed text only sets the label's starting width for pack; the first published
        // message replaces it.
        label = new JLabel( "--------------------------------------------------" );
        add( label, BorderLayout.CENTER );
    }

    public static LoggerPanel create( Logger _logger ) {
        return new LoggerPanel(_logger);
    }

    public static LoggerPanel createFramed( Logger _logger ) {
        JFrame jframe= new JFrame("Logger");
        LoggerPanel result= new LoggerPanel( _logger );
        jframe.setContentPane( result );
        jframe.setVisible( true );
        jframe.pack();
        jframe.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        jframe.addWindowListener( new WindowAdapter() {
            // With DISPOSE_ON_CLOSE, windowClosed fires after the frame is disposed, so no record
            // reaches the panel after that.
            public void windowClosed( WindowEvent e ) { _logger.removeHandler( result.getHandler() ); }
        } );
        return result;
    }

    public Handler getHandler() {
        return handler;
    }

    public Logger getLogger() {
        return logger;
    }

    public void setLogger( Logger _logger ) {
        logger = _logger;
    }

    /**
     * Handler that gets the log messages.
     */
    public static class MyHandler extends Handler {
        private final LoggerPanel panel;

        public MyHandler( LoggerPanel _panel ) {
            this.panel= _panel;
        }

        public void close() throws SecurityException {
        }

        public void flush() {
        }

        public void publish(LogRecord record) {
            SwingUtilities.invokeLater( new Runnable() {
                public void run() {
                    // Touched only on the event thread, so adding and trimming need no locking.
                    panel.logRecords.add( record );
                    while (panel.logRecords.size()>MAX_RECORDS) panel.logRecords.remove(0);
                    // The label shows only the newest message; with MAX_RECORDS of 10, the
                    // eleventh record drops the first from the list.
                    panel.label.setText( record.getMessage() );
                }
            } );
        }
    }

    public static void main( String []args ) throws Exception {

        // The empty name gives the root logger, so records from any logger that passes to its
        // parents reach the panel.
        LoggerPanel.createFramed(Logger.getLogger(""));

        // A hundred messages spaced 100 ms apart keep the demo running for about ten seconds.
        for (int i=0; i<100; i++) {
            Logger.getLogger("").info( "i="+i );
            Thread.sleep(100);
        }

    }
}
