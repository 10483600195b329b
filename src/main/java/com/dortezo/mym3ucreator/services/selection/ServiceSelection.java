/*
 * Keeps an ordered list of path strings in a copy-on-write list, so readers can iterate while
 * other threads add or remove. The single and bulk adds both go through one synchronized
 * check-then-add that skips paths already present. getListeTousLesFichiers walks a folder tree
 * breadth-first and returns the non-directory paths it reaches, without touching the list.
 */
package com.dortezo.mym3ucreator.services.selection;

import android.util.Log;

import com.dortezo.mym3ucreator.fileutils.FileFilterMusicAndDirectory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceSelection implements IServiceSelection {

	/**
	 * Each write copies the backing array, so iterating the list returned by getSelection never
	 * throws ConcurrentModificationException, but every add or remove costs a full copy.
	 */
	private List<String> mListeFichiers = new CopyOnWriteArrayList<String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dortezo.mym3ucreator.services.selection.IServiceSelection#addToSelection(java.lang.String)
	 */
	@Override
	public synchronized void addToSelection(String fileToAdd) {
		// Synchronized so that contains then add is atomic between two threads adding at once.
		if (!mListeFichiers.contains(fileToAdd)) {
			mListeFichiers.add(fileToAdd);
		} else {
			Log.d("MyMusicPlaylistCreator", "Selection list already contains file");
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dortezo.mym3ucreator.services.selection.IServiceSelection#removeFromSelection(java.lang.String)
	 */
	@Override
	public void removeFromSelection(String fileToRemove) {
		// Not synchronized; a path that is not in the list is ignored.
		mListeFichiers.remove(fileToRemove);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dortezo.mym3ucreator.services.selection.IServiceSelection#addToSelection(java.util.List)
	 */
	@Override
	public void addToSelection(List<String> fileToAdd) {
		for (String file : fileToAdd) {
			// Each path goes through the synchronized single add, so repeats inside the argument
			// are dropped too: [a, b, a] adds a and b.
			addToSelection(file);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dortezo.mym3ucreator.services.selection.IServiceSelection#getSelection()
	 */
	@Override
	public List<String> getSelection() {
		// Returns the live backing list, not a copy, so later adds and removes show through to the
		// caller.
		return mListeFichiers;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dortezo.mym3ucreator.services.selection.IServiceSelection#isSelected(java.lang.String)
	 */
	@Override
	public boolean isSelected(String file) {
		return mListeFichiers.contains(file);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dortezo.mym3ucreator.services.selection.IServiceSelection#clearSelection()
	 */
	@Override
	public void clearSelection() {
		mListeFichiers.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dortezo.mym3ucreator.services.selection.IServiceSelection#getListeTousLesFichiers(java.lang.String)
	 */
	@Override
	public List<String> getListeTousLesFichiers(String dossier) {
		// Files still to visit: taking from the front and appending children at the back makes the
		// walk breadth-first.
		LinkedList<File> listeFichiers = new LinkedList<File>();
		List<String> listeSelection = new ArrayList<String>();
		File fichier;
		File[] tabFichiers;

		listeFichiers.add(new File(dossier));

		while (!listeFichiers.isEmpty()) {
			fichier = listeFichiers.removeFirst();

			if (fichier.isDirectory()) {
				tabFichiers = fichier.listFiles(new FileFilterMusicAndDirectory());
				// listFiles returns null when the folder cannot be read, so that folder is
				// skipped.
				if (tabFichiers != null) {
					for (File f : tabFichiers) {
						listeFichiers.addLast(f);
					}
				}
			} else {
				// A starting path that is not a directory, even a missing one, comes back as the
				// only entry.
				listeSelection.add(fichier.getAbsolutePath());
			}
		}

		return listeSelection;
	}
}
