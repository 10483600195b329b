package com.dortezo.mym3ucreator.services.internals;

import java.io.File;
import java.text.DecimalFormat;

public class FileUtil {
    
    /**
     * Determine l'extension du fichier passé en paramètre.
     * L'extension est déterminée par les caractères du nom du fichier
     * à partir du dernier '.'.
     * Par exemple, le fichier "qqqdd.mp3" aura pour extension ".mp3"
     * @param file Le fichier dont l'extension doit être determiné
     * @return L'extension du fichier, une chaine vide s'il n'y en a pas, null si le fichier est null
     */
    public static String getExtension(File file) {
        if (file == null) {
            return null;
        }
        
        String ext;
        
        int lastDotPos = file.getName().lastIndexOf(".");
        
        // Hidden names count too: ".mp3" alone yields ".mp3" and "a.b.mp3" yields ".mp3".
        if (lastDotPos >= 0) {
            ext = file.getName().substring(lastDotPos);
        } else {
            ext = "";
        }
        
        return ext;
    }
    
    /**
     * Retourne la taille du fichier dans une unité lisible pour l'utilisateur.
     * il peut s'agir des KB, MB ou GB.
     * 
     * @param size La taille en bytes
     * @return Une chaine lisible pour l'utilisateur
     */
    public static String getReadableFileSize(long size) {
        float fincale = 0;
        String unite = " KB";
        DecimalFormat dec = new DecimalFormat("###.#");
        
        // Sizes of 1024 bytes or less stay at 0, shown as "0 KB".
        if (size > 1024) {
            // Integer division drops the remainder, so 1536 bytes gives 1 KB, not 1.5.
            fincale = size / 1024;
            if (fincale > 1024) {
                fincale /= 1024;
                // Each step divides by 1024 only while the value still exceeds 1024; GB is the
                // largest unit.
                if (fincale > 1024) {
                    fincale /= 1024;
                    unite = " GB";
                } else {
                    unite = " MB";
                }
            }
        }

        return dec.format(fincale) + unite;
    }
}
