package com.dortezo.mym3ucreator.application.selectionmusique;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicAndDirectory;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Tâche de récupération ascynhrone des fichiers contenus dans un dossier pour les ajouter à la sélection ou les en retirer.
 */
public class AsyncSelectionDossier extends AsyncTask<File, int[], int[]> {

    private final Context mContext;
    private final IServiceSelection mServiceSelection;
    private final boolean mSelection;
    private final CheckBox mCheckBox;
    private final ProgressBar mProgressBar;
    private final TextView mTvNombreDeFichiers;

    /**
     * Crée une nouvelle tâche de recherche de fichiers dans un dossier.
     *
     * @param context           Le contexte dans lequel est créée la tâche.
     * @param serviceSelection  Le service de sélection de fichiers.
     * @param selection         true si il faut sélectionner tous les fichiers, false sinon.
     * @param checkBox          La check box représentant la sélection du dossier.
     * @param progressBar       La ProgressBar affichée au dessus de la check box.
     * @param tvNombreDeFichiers Le TextView affichant le ratio du nombre de fichiers sélectionnés sur le nombre de fichiers total du dossier.
     */
    AsyncSelectionDossier(Context context, IServiceSelection serviceSelection, boolean selection, CheckBox checkBox, ProgressBar progressBar, TextView tvNombreDeFichiers) {
        this.mContext = context;
        this.mServiceSelection = serviceSelection;
        this.mSelection = selection;
        this.mCheckBox = checkBox;
        this.mProgressBar = progressBar;
        this.mTvNombreDeFichiers = tvNombreDeFichiers;
    }

    /**
     * Walks the folder tree breadth-first, adding or removing every matching file, and returns
     * {total files, selected files}.
     */
    @Override
    protected int[] doInBackground(File... params) {
        int compteurFichiers = 0;
        int compteurFichiersSelectionnes = 0;
        FileFilterMusicAndDirectory fileFilterMusicAndDirectory = new FileFilterMusicAndDirectory();
        // listFiles returns null when the folder cannot be read; it then counts as empty.
        File[] files = params[0].listFiles(fileFilterMusicAndDirectory);
        LinkedList<File> listeFichiers = new LinkedList<>();
        if (files != null) {
            listeFichiers.addAll(Arrays.asList(files));
        }

        while (!listeFichiers.isEmpty()) {
            File file = listeFichiers.removeFirst();
            // Subfolders are not counted; only their contents are queued, so the totals cover
            // files at any depth.
            if (file.isDirectory()) {
                File[] tableau = file.listFiles(fileFilterMusicAndDirectory);
                if (tableau != null) {
                    listeFichiers.addAll(Arrays.asList(tableau));
                }
            } else {
                compteurFichiers++;
                if (mSelection) {
                    mServiceSelection.addToSelection(file.getAbsolutePath());
                } else {
                    mServiceSelection.removeFromSelection(file.getAbsolutePath());
                }

                // On met à jour les compteurs
                if (mServiceSelection.isSelected(file.getAbsolutePath())) {
                    compteurFichiersSelectionnes++;
                }
            }
            // A new array is published at each step because onProgressUpdate runs later on the UI
            // thread and must not see a reused, changing array.
            int[] compteurs = new int[2];
            compteurs[0] = compteurFichiers;
            compteurs[1] = compteurFichiersSelectionnes;
            publishProgress(compteurs);
        }
        int[] compteurs = new int[2];
        compteurs[0] = compteurFichiers;
        compteurs[1] = compteurFichiersSelectionnes;
        return compteurs;
    }

    @Override
    protected void onProgressUpdate(int[]... values) {
        // The format receives the selected count first, then the total, e.g. 3 of 10 files.
        mTvNombreDeFichiers.setText(mContext.getString(R.string.nombre_fichiers_selectionnes,
                values[0][1],
                values[0][0]));
    }

    @Override
    protected void onPostExecute(int[] result) {
        mCheckBox.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // An empty folder (0 files) stays unchecked even though 0 == 0.
        mCheckBox.setChecked((result[0] != 0) && (result[0] == result[1]));
        mTvNombreDeFichiers.setText(mContext.getString(R.string.nombre_fichiers_selectionnes,
                result[1],
                result[0]));
    }
}
