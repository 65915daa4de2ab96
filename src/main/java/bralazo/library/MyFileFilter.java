package bralazo.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Class for JFileChooser's setFileFilter method.
 * 
 *
 */

public class MyFileFilter extends FileFilter {
    /**
     * Extensions are compared with the lowercased file extension, so they should be given in
     * lowercase.
     */
    String[] extensions;
    int extensionNum;

    /**
     * Constructor
     * @param extensions accepted file extensions
     */
    public MyFileFilter(String[] extensions) {
        this.extensions = extensions;
        // extensionNum is fixed at the array length here, so setExtensions must set it again.
        this.extensionNum = extensions.length;
    }
    /**
     * Specifies file extensions that are accepted by this filter
     * @param extensions file extensions.
     */
    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
        this.extensionNum = extensions.length;
    }
    /**
     * Used by JFileChooser. Returns true for directory and specified extension file.
     * @param file File to be compared.
     * @return return true for specified extension file, else return false.
     */
    public boolean accept(File file) {
        if(file.isDirectory()) {
            return true;
        } else {
            String fileName;
            String extension;
            int period;
            
            fileName = file.getName();
            // With no '.' this is -1 and the whole name becomes the extension, so "zip" matches a
            // file named "ZIP".
            period = fileName.lastIndexOf('.');
            // A name ending in '.' gives an empty extension.
            extension = fileName.substring(period + 1).toLowerCase();
            
            for(int i = 0; i < extensionNum; i++) {
                if(extension.equals(extensions[i])) return true;
            }
        }
        return false;
    }
    /**
     * Used by JFileChooser. 
     * @return a String that tells which file is valid.
     */
    public String getDescription() {
        StringBuffer description = new StringBuffer();
        for(int i = 0; i < extensionNum; i++) {
            // Patterns are joined with no separator, e.g. {"txt","csv"} gives "*.txt*.csv".
            description.append("*." + extensions[i]);
        }
        return description.toString();
    }
}
