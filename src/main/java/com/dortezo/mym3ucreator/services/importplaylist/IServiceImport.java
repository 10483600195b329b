/*
 * Declares a playlist import that takes an activity and a file, plus a String getter.
 */
package com.dortezo.mym3ucreator.services.importplaylist;

import android.app.Activity;

import java.io.File;

public interface IServiceImport {

	public void importerPlayList(Activity activite, File fichier);
	
	public String getDernierePlaylistImportee();
}
