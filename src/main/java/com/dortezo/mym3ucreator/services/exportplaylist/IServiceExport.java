/*
 * Contract for writing M3U playlists. Path strings can go to a file path or to a document, File
 * objects go to a file path, and one playlist can be made per folder of a document tree. Each
 * method takes a flag that picks alphabetical or shuffled order.
 */
package com.dortezo.mym3ucreator.services.exportplaylist;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.util.List;

/**
 * Service permettant de générer et écrire la playlist sur le disque à partir des
 * fichiers.
 *
 */
public interface IServiceExport {

    void ecrirePlayListFromPaths(Activity activite, List<String> listeFichiers, boolean ordreAlphabetique, String destination);

    void ecrirePlayListFromPaths(Activity activite, List<String> listeFichiers, boolean ordreAlphabetique, String dossierMusique, DocumentFile destination);

    void ecrirePlayListFromFiles(Activity activite, List<File> listeFichiers, boolean ordreAlphabetique, String destination);

    void ecrireSousListes(Activity activite, boolean ordreAlphabetique, Uri rootUri);
}
