package com.talnetix.app.embeddedui.common;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * Singlton class used to hold the list of open SwingDialogs.
 */
public class SwDlgMgr {

    private static SwDlgMgr sInstance = new SwDlgMgr();
    /**
     * Most recently opened dialog first, so getFirst is the top dialog.
     */
    private LinkedList openDialogs = new LinkedList();

    /**
     *  @return SwDlgMgr The singlton instance of this class.
     */
    public static SwDlgMgr getInstance() {
        return sInstance;
    }

    /**
     * Called whenever a dialog is opened. Hold onto a reference of the 
     * dialog so that we can inform every dialog when the session has
     * timed out. 
     * @param dlg The instance of the dialog which is opening.
     */
    public void openingDlg(SwDlg dlg) {
        openDialogs.addFirst(dlg);
    }

    /**
     * @return SwDlg The instance of the most recently opened dialog.
     */
    public SwDlg getTopDlg() {
        if ( openDialogs.isEmpty() ) {
            return null;
        } else {
            return (SwDlg)openDialogs.getFirst();
        }
    }
    
    /**
     * Always call closingDlg immediately before calling dispose on another
     * dialog.
     * @param dlg SwDlg  
     */
    public void closingDlg(SwDlg dlg) {
        openDialogs.remove(dlg);
    }

    /**
     * @return int Number of dialogs which are currently open and 
     * being managed by this class.
     */
    public int getOpenDialogCount() {
        return openDialogs.size();
    }

    /**
     * Call this method to inform all dialogs that the session has 
     * timed out. Those dialogs which return <b>true</b> from their
     * <code>onSessionTimout</code> method will be automatically
     * closed.
     */
    public void sessionTimout() {
        
        // Walks the dialogs open at entry, top first; dialogs closed meanwhile are skipped.
        Object[] dlgs = openDialogs.toArray();
        for ( int dlgCnt=dlgs.length; dlgCnt > 0; dlgCnt-- ) {
            
            try  {
                SwDlg dlg = (SwDlg)dlgs[dlgs.length - dlgCnt];
                if ( !openDialogs.contains(dlg) ) {
                    continue;
                }
                boolean okToDispose = dlg.onSessionTimout();    
                if ( okToDispose) {
                    // If onSessionTimout returns false the dialog stays open.
                    dlg.dispose(); // Removes, from the openDialogs list.
                }
            } catch ( NoSuchElementException e ) {
                // ignore since dialog was disposed of during
                // session timed out.
            }
        }
    }

    private SwDlgMgr() {
    }
}
