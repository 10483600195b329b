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
 * Tâche de vérification ascynhrone de la présence de fichiers contenus dans un dossier dans la sélection.
 */
class AsyncVerificationDossier extends AsyncTask<File, int[], int[]> {

    private final Context mContext;
    private final IServiceSelection mServiceSelection;
    private final CheckBox mCheckBox;
    private final ProgressBar mProgressBar;
    private final TextView mTvNombreDeFichiers;

    /**
     * Set on the UI thread and read in the loop so that cancellation stops the walk early; it is
     * not volatile.
     */
    private boolean running;

    /**
     * Crée une nouvelle tâche de recherche de fichiers dans un dossier.
     *
     * @param context           Le contexte dans lequel est créée la tâche.
     * @param serviceSelection  Le service de sélection de fichiers.
     * @param checkBox          La check box représentant la sélection du dossier.
     * @param progressBar       La ProgressBar affichée au dessus de la check box.
     * @param tvNombreDeFichiers Le TextView affichant le ratio du nombre de fichiers sélectionnés sur le nombre de fichiers total du dossier.
     */
    AsyncVerificationDossier(Context context, IServiceSelection serviceSelection, CheckBox checkBox, ProgressBar progressBar, TextView tvNombreDeFichiers) {
        this.mContext = context;
        this.mServiceSelection = serviceSelection;
        this.mCheckBox = checkBox;
        this.mProgressBar = progressBar;
        this.mTvNombreDeFichiers = tvNombreDeFichiers;
    }

    /**
     * Hides the check box behind the progress bar while counting, so the user cannot toggle a
     * folder whose state is still unknown.
     */
    @Override
    protected void onPreExecute() {
        mCheckBox.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTvNombreDeFichiers.setVisibility(View.VISIBLE);
        mTvNombreDeFichiers.setText("");
        running = true;
    }

    /**
     * Same breadth-first walk as AsyncSelectionDossier, but it only counts and never changes the
     * selection.
     */
    @Override
    protected int[] doInBackground(File... params) {
        FileFilterMusicAndDirectory fileFilterMusicAndDirectory = new FileFilterMusicAndDirectory();
        int compteurFichiers = 0;
        int compteurFichiersSelectionnes = 0;
        // An unreadable folder gives a null result and counts as empty.
        File[] files = params[0].listFiles(fileFilterMusicAndDirectory);
        LinkedList<File> listeFichiers = new LinkedList<>();
        if (files != null) {
            listeFichiers.addAll(Arrays.asList(files));
        }

        // Stopping on running ends the walk after onCancelled; the partial counts are then
        // discarded by onPostExecute.
        while (!listeFichiers.isEmpty() && running) {
            File file = listeFichiers.removeFirst();
            if (file.isDirectory()) {
                File[] tableau = file.listFiles(fileFilterMusicAndDirectory);
                if (tableau != null) {
                    listeFichiers.addAll(Arrays.asList(tableau));
                }
            } else {
                compteurFichiers++;

                // On met à jour les compteurs
                if (mServiceSelection.isSelected(file.getAbsolutePath())) {
                    compteurFichiersSelectionnes++;
                }
            }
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
        mTvNombreDeFichiers.setText(mContext.getString(R.string.nombre_fichiers_selectionnes,
                values[0][1],
                values[0][0]));
    }

    @Override
    protected void onPostExecute(int[] result) {
        // Guards against a late result overwriting the views after cancellation, since a recycled
        // row may now show another item.
        if (running) {
            mCheckBox.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // Checked only when every file found is selected; an empty folder stays unchecked.
            mCheckBox.setChecked((result[0] != 0) && (result[0] == result[1]));
            mTvNombreDeFichiers.setText(mContext.getString(R.string.nombre_fichiers_selectionnes,
                    result[1],
                    result[0]));
        }
    }

    /**
     * Restores the check box and hides the counter, because a partial count would be misleading.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
        mCheckBox.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mTvNombreDeFichiers.setVisibility(View.GONE);
    }
}
