import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

/**
 *
 * SYNOPSIS
 *
 * java Downloader filename.xml
 *
 * DESCRIPTION
 * 
 * read the current database, and for anything that looks downloadable but
 * isn't present, download it.
 *
 */
public class Downloader {

    private static final String PERL = System.getProperty("downloader.perl", "/home/papersadmin/local/bin/perl");
    private static final String SCRIPT = "download.pl";
    private static final String downloadDir = "PDFs"; 

    private static final int downloadCountLimit= Integer.MAX_VALUE;

    /**
     * run the download script for the bibcode.  Returns the script's output if it
     * exits normally, or null if we couldn't get anything.
     */
    public static String download(String bibcode) {

        Process script;
        try {
            // Passing an argument array runs the interpreter directly, so the bibcode arrives as
            // one argument with no shell parsing. SCRIPT is resolved against the working
            // directory.
            script = Runtime.getRuntime().exec(new String[] { PERL, SCRIPT, bibcode });
        } catch ( IOException ioe ) {
            ioe.printStackTrace();
            return null;
        }

        // Both output streams are drained on their own threads, so the script cannot stall on a
        // full pipe. They are joined before waitFor.
        StreamGobbler out= StreamGobbler.startGobbling( script.getInputStream() );
        StreamGobbler err= StreamGobbler.startGobbling( script.getErrorStream() );

        int exitCode;

        try {
            out.join();
            err.join();
            exitCode= script.waitFor();
        } catch ( InterruptedException ie ) {
            ie.printStackTrace();
            return null;
        }

        // On success the script's standard output is returned, and updateDB stores it as the
        // paper's print path.
        if ( exitCode == 0 ) {
            return out.contents();
        } else {
            System.err.println( err.contents() );
            return null;
        }

    }

    /**
     * for all the selected papers in newPapersDB, it attempts to download the PDF
     * if we don't have it already.
     * 
     * returns true when the database is changed.
     */
    public static boolean updateDB(PapersDB newPapersDB) {
        String path;
        int downloadCount=0;
        Iterator newPapersIter;
        newPapersIter= newPapersDB.selectedPapersIterator();

        boolean changed= false;

        List attemptDownloadList= new ArrayList();
        
        // build list to attempt.
        while ( newPapersIter.hasNext() ) {
            Paper p= (Paper) newPapersIter.next();

            boolean attemptDownload= true;

            // If a file from a previous download already exists, it is recorded as the paper's
            // print and no download is attempted.
            if ( !"".equals(p.getBibcode()) & p.isElectronicCopyAvailable() ) {
                String filename= makeFilename(p.getBibcode());
                File localCopyFile= new File(filename);
                if ( localCopyFile.exists() ) { 
                    System.err.println( "I seem to have local file for " + p.getBibcode() );
                    p.setPrint( filename );
                    changed= true;
                    attemptDownload=false;
                }
            } 

            // Papers that already have a copy, or that have no electronic copy available, are
            // skipped.
            if ( p.haveElectronicCopy() ) { 
                attemptDownload=false; 
            } else {
                if ( !p.isElectronicCopyAvailable() ) attemptDownload=false;
            }

            if ( attemptDownloadList.size()==downloadCountLimit ) attemptDownload= false;

            if ( attemptDownload ) {
                attemptDownloadList.add(p);
            }

        }

        System.err.println( "Attempting downloads for " + attemptDownloadList.size() + " papers" );

        // download
        for ( int i=0; i<attemptDownloadList.size(); i++ ) {
            Paper p= (Paper)attemptDownloadList.get(i);
            System.err.println( "Downloading available PDF for " + p.getBibcode() );
            path= Downloader.download( p.getBibcode() );
            // A null result covers a launch failure, an interruption or a nonzero exit. That paper
            // is reported and the loop moves on.
            if ( path != null ) {
                p.setPrint( path );
                changed= true;
                downloadCount++;
            } else {
                System.err.println( "  fails for " + p.getBibcode() );
            }
        }

        return changed;
    }

    /**
     * for all the papers referenced in the file at path, it attempts to download the PDF
     * if we don't have it already.  Updated versions are saved back to the file.
     */
    public static boolean updateDBFile(String file) throws IOException, SAXException {
        PapersDB database= new PapersDB(file);
        
        boolean changed= updateDB(database);
        
        // The file is rewritten only when a print was recorded, found locally or downloaded.
        if ( changed ) { 
            System.err.println("Database "+file+" updated, saving new version");
            database.serializeTo(file); 
        }        
        
        return changed;
    }
      
    /**
     * given a bibcode, build the path of its PDF in the download directory.
     */
    private static String makeFilename(String bibcode) {
        // Each non-alphanumeric character becomes one underscore, e.g. "ab.c/1" gives
        // "PDFs/ab_c_1.pdf", relative to the working directory.
        bibcode= bibcode.replaceAll("[^a-zA-Z0-9]","_");
       
        return downloadDir+"/"+bibcode+".pdf";

    }

    public static void main(String[] args) throws IOException, SAXException {

        // Exactly one argument is required, the database file to update in place.
        if ( args.length!=1 ) {
            System.err.println( "usage: java Downloader <newPapersFile> " );
            return;
        }

        updateDBFile( args[0] );

    }

}
