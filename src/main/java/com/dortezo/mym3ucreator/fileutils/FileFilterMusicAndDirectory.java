/*
 * Accepts non-hidden entries that are either directories or files whose lowercased name ends in
 * one of the parent filter's music or video extensions.
 */
package com.dortezo.mym3ucreator.fileutils;

import java.io.File;
import java.util.Locale;

public class FileFilterMusicAndDirectory extends FileFilterMusicFiles {


    @Override
    public boolean accept(File pathname) {
        String nomFichier = pathname.getName().toLowerCase(Locale.getDefault());
        return !pathname.getName().startsWith(".") && (pathname.isDirectory() || isMusic(nomFichier) || isVideo(nomFichier));
    }
}
