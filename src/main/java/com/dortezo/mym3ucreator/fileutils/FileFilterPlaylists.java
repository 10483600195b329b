/*
 * Accepts non-hidden directories and non-hidden files whose name ends in ".m3u", matched in any
 * case by lowercasing the name first.
 */
package com.dortezo.mym3ucreator.fileutils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class FileFilterPlaylists implements FileFilter {
	@Override
	public boolean accept(File pathname) {
		String nomFichier = pathname.getName().toLowerCase();
		return !pathname.getName().startsWith(".") && (pathname.isDirectory() || nomFichier.toLowerCase(Locale.getDefault()).endsWith(".m3u"));
	}
}
