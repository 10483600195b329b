package com.dortezo.mym3ucreator.services.importplaylist;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.fragments.DialogAttenteGenerique;
import com.dortezo.mym3ucreator.services.OutilsFlux;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;
import com.dortezo.mym3ucreator.services.selection.ServiceSelectionLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs each import on an AsyncTask and remembers the name of the last file imported.
 */
public final class ServiceImport implements IServiceImport {

	private final ServiceSelectionLocator mServiceSelectionLocator;
	
	private String dernierePlaylistImportee;
	
	public ServiceImport(ServiceSelectionLocator serviceSelectionLocator) {
		this.mServiceSelectionLocator = serviceSelectionLocator;
	}
	
	public String getDernierePlaylistImportee() {
		return dernierePlaylistImportee;
	}

	public void importerPlayList(final Activity activite,File fichier) {
		AsyncTask<File, Void, Void> asyncImporter = new AsyncTask<File, Void, Void>() {

			public DialogAttenteGenerique dialog;
			
			private BufferedReader buff;
			private FileReader read;
			private boolean erreurs;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				dialog = new DialogAttenteGenerique(activite, activite.getString(R.string.importing));
				dialog.show();
				
				read = null;
				buff = null;
				// Starts pessimistic: only a loop that reaches end of file clears it, so any
				// exception leaves an error report.
				erreurs = true;
			}
			
			@Override
			protected Void doInBackground(File... params) {
				File fichier = params[0];
				String ligne;
				File fichierImporte;

				// Set before the file is opened, so the name is kept even when reading then fails.
				dernierePlaylistImportee = fichier.getName();
				
				//Afin d'importer les titres qui sont données en chemin d'accès relatif (pas commençant par '/')
				//on garde le chemin parent
				String cheminParent = fichier.getParentFile().getAbsolutePath() + "/";
				
				final IServiceSelection serviceSelection = mServiceSelectionLocator.getServiceSelection();

				try {
					read = new FileReader(fichier);
					buff = new BufferedReader(read);

					// on lit les ligne une par une
					ligne = buff.readLine();
					while (ligne != null) {

						//si on a à faire à un chemin relatif, on rajoute le chemin parent
						if (!ligne.startsWith("/")) {
							ligne = cheminParent + ligne;
						}

						//On verifie que le fichier importe existe bien
						fichierImporte = new File(ligne);
						// Lines naming missing files or folders (a blank line names the
						// playlist's folder) are skipped silently and do not count as errors.
						if (fichierImporte.isFile()) {
							serviceSelection.addToSelection(ligne);
						}

						//on avance dans la lecture
						ligne = buff.readLine();
					}
					erreurs = false;

				} catch (IOException e) {
					Log.e("MyMusicPlaylistCreator", e.getMessage());
					return null;
				} finally {
					// Closed in finally so the reader is released on both success and IOException.
					OutilsFlux.fermerFlux(buff);
					OutilsFlux.fermerFlux(read);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void aVoid) {
				// Runs on the UI thread after the work; the dialog is dismissed before any
				// broadcast.
				if (dialog != null) {
					dialog.dismiss();
				}
				
				if (erreurs) {
					Log.i("MyMusicPlaylistCreator", "Import termine avec des erreurs");

					Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
					intent.putExtra("CLE_MESSAGE", activite.getString(R.string.import_erreurs));
					// Type 2 marks an error message and type 1 a success message for the receiver.
					intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_ERREUR);
					activite.sendBroadcast(intent);
				} else {
					Log.i("MyMusicPlaylistCreator", "Import Termine");

					Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
					intent.putExtra("CLE_MESSAGE", activite.getString(R.string.import_ok));
					intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_INFO);
					activite.sendBroadcast(intent);
				}
				
				// Sent after either outcome so listeners can refresh the selection.
				activite.sendBroadcast(new Intent("com.dortezo.mym3ucreator.action.import"));
			}
		};
		asyncImporter.execute(fichier);
	}
}
