/*
 * Downloads print files in the background. add puts a relative file name on a shared queue, and a
 * thread started by the constructor takes names off it one at a time. For each name, the thread
 * appends it to the remote root to form the source URL and resolves it under the local PDF folder
 * for the target. Files that resolve outside that folder or already exist are skipped, so a name
 * queued twice is fetched once if the first transfer succeeds.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PaperDownloader {
    URL remoteRoot;
    File localRoot;
    List queue;

    public synchronized void add( final String file ) {
        queue.add(file);
    }

    /**
     * Compares canonical paths, so names containing ".." or symbolic links are judged by where
     * they really lead. The added separator keeps a sibling such as /data/pdfs2/a.pdf from passing
     * for the root /data/pdfs.
     */
    private boolean isInsideLocalRoot( File f ) throws IOException {
        String root = localRoot.getCanonicalPath();
        if ( ! root.endsWith( File.separator ) ) {
            root = root + File.separator;
        }
        return f.getCanonicalPath().startsWith( root );
    }

    private void startThread() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    while (true) {
                        // Polls every 100 ms and handles at most one file per pass; the queue is a
                        // synchronized list, so add can run from other threads meanwhile.
                        Thread.sleep(100);
                        if ( queue.size()>0 ) {
                            String file= (String) queue.remove(0);
                            Util.getLogger("").info("transferring file "+file );

                            // Plain string concatenation: the remote root needs a trailing slash,
                            // as the default has, for the name to land inside it.
                            URL srcUrl = new URL( remoteRoot.toString() + file );

                            File outFile = new File( localRoot, file );
                            if ( ! isInsideLocalRoot( outFile ) ) {
                                Util.getLogger("").info("  file is outside the local folder, skipped");
                            } else if ( outFile.exists() ) {
                                Util.getLogger("").info("  file already exists locally");
                            } else {
                                int bytesRead= 0;
                                byte[] buff = new byte[2048];

                                try ( InputStream in= srcUrl.openConnection().getInputStream();
                                      FileOutputStream out= new FileOutputStream( outFile ) ) {
                                    // Copies in 2048-byte chunks until read returns -1;
                                    // try-with-resources closes both streams before the catch
                                    // runs, so the delete acts on a closed file.
                                    bytesRead= in.read(buff, 0, 2048 );
                                    while (bytesRead!=-1) {
                                        out.write(buff,0,bytesRead);
                                        bytesRead= in.read(buff, 0, 2048 );
                                    }
                                } catch ( IOException e ) {
                                    // A partial file would pass as already fetched next time.
                                    outFile.delete();
                                    Util.getLogger("").warning("  transfer failed: "+e );
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed transfer is skipped above; anything else ends the thread, and files
                    // queued afterwards are not fetched.
                    throw new RuntimeException( e );
                }
            }
        };

        new Thread( runnable, "downloadThread" ).start();
    }

    public PaperDownloader() {
        try {
            // The system property papersDB.pdfUrl overrides the default remote root.
            remoteRoot= new URL( System.getProperty( "papersDB.pdfUrl", "http://203.0.113.200/~archive/papers/" ) );
            localRoot= new File(DBUpdater.PDFS_DB_FOLDER);
        } catch ( Exception e ) {
            throw new RuntimeException(e);
        }
        // Shared between callers of add() and the download thread.
        queue= Collections.synchronizedList( new LinkedList() );
        // Started last, after queue is assigned, because the thread reads queue as soon as it
        // runs.
        startThread();
    }
}
