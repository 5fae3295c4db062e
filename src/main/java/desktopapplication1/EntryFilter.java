/*
 * Accepts only directories, so a listing filtered with it yields subfolders alone.
 */
package desktopapplication1;

import java.io.File;
import java.io.FileFilter;

public class EntryFilter implements FileFilter {

    //LES SOUS-REPERTOIRES
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
