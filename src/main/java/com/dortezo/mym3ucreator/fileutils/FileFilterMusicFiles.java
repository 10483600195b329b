/*
 * Accepts only regular, non-hidden files whose name ends in a known audio or video extension. The
 * two extension tests are public and work on names that are already lowercased, and the subclass
 * and the export task's folder walk both call them.
 */
package com.dortezo.mym3ucreator.fileutils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class FileFilterMusicFiles implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        String nomFichier = pathname.getName().toLowerCase(Locale.getDefault());
        // isFile rejects directories, unlike the subclass. The name is lowercased first because
        // the tests compare only against lowercase suffixes, so "SONG.MP3" is accepted as
        // "song.mp3".
        return !pathname.getName().startsWith(".")  && pathname.isFile() && ( isMusic(nomFichier) || isVideo(nomFichier));
    }

    /**
     * Expects a lowercased name and returns false for null rather than throwing.
     */
    public boolean isMusic(String pathnameLowerCase) {
        return pathnameLowerCase != null && (pathnameLowerCase.endsWith(".mp3") || pathnameLowerCase.endsWith(".ogg") || pathnameLowerCase.endsWith(".wav")
                || pathnameLowerCase.endsWith(".m4a") || pathnameLowerCase.endsWith(".flac") || pathnameLowerCase.endsWith(".wma") || pathnameLowerCase.endsWith(".ac3")
                || pathnameLowerCase.endsWith(".aac") || pathnameLowerCase.endsWith(".alac"));
    }

    /**
     * Has no null check, so callers must pass a non-null, lowercased name.
     */
    public boolean isVideo(String pathnameLowerCase) {
        return (pathnameLowerCase.endsWith(".avi") || pathnameLowerCase.endsWith(".mkv") || pathnameLowerCase.endsWith(".mp4")
                || pathnameLowerCase.endsWith(".wmv") || pathnameLowerCase.endsWith(".webm") || pathnameLowerCase.endsWith(".3gp")
                || pathnameLowerCase.endsWith(".xvid") || pathnameLowerCase.endsWith(".divx") || pathnameLowerCase.endsWith(".mov")
                || pathnameLowerCase.endsWith(".ogv") || pathnameLowerCase.endsWith(".ts"));
    }

}
