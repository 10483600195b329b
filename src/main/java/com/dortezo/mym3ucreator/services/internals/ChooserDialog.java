package com.dortezo.mym3ucreator.services.internals;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dortezo.mym3ucreator.fileutils.FileComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Boîte de dialogue de choix d'un fichier ou d'un dossier, construite sur l'AlertDialog.
 * Les dossiers sont listés en premier, précédés de ".." qui remonte au dossier parent.
 */
public class ChooserDialog {

    /**
     * Reçoit le chemin choisi.
     */
    public interface Result {
        /**
         * Receives the absolute path of the choice and the same File.
         */
        void onChoosePath(String path, File pathFile);
    }

    private static final String PARENT = "..";

    private Context mContext;
    private FileFilter mFiltre;
    private boolean mDossiersSeulement;
    private File mDossierCourant;
    private Result mResult;
    private AlertDialog mDialog;
    private ArrayAdapter<String> mAdapter;
    /**
     * Kept parallel to mAdapter: row n shows the name of mEntrees.get(n), including ".." at
     * position 0. Both must be filled and cleared together.
     */
    private final List<File> mEntrees = new ArrayList<>();

    public ChooserDialog with(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Garde les entrées acceptées par le filtre ; en mode dossiers seulement, les fichiers sont
     * écartés, et les noms cachés (commençant par ".") le sont sauf si allowHidden.
     */
    public ChooserDialog withFilter(final boolean dirOnly, final boolean allowHidden, final FileFilter filtre) {
        // The filter given must be non-null, since it is called for every entry. If withFilter is
        // never called, listFiles gets a null filter and lists every entry.
        mDossiersSeulement = dirOnly;
        mFiltre = new FileFilter() {
            @Override
            public boolean accept(File fichier) {
                // Hidden names are dropped whether or not dirOnly is set.
                return (allowHidden || !fichier.getName().startsWith("."))
                        && (!dirOnly || fichier.isDirectory())
                        && filtre.accept(fichier);
            }
        };
        return this;
    }

    /**
     * Garde les dossiers et les fichiers dont le nom finit par l'un des suffixes.
     */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden, final String... suffixes) {
        return withFilter(dirOnly, allowHidden, new FileFilter() {
            @Override
            public boolean accept(File fichier) {
                // Directories always pass so the user can browse into them. With no suffixes, only
                // directories remain.
                if (fichier.isDirectory()) {
                    return true;
                }
                for (String suffixe : suffixes) {
                    // The comparison is case-sensitive: with suffix ".m3u", "a.M3U" is not listed.
                    if (fichier.getName().endsWith(suffixe)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public ChooserDialog withStartFile(String chemin) {
        mDossierCourant = new File(chemin);
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        mResult = result;
        return this;
    }

    /**
     * with, withStartFile and withChosenListener must have been called first, because the context,
     * start folder and listener are used without checks.
     */
    public ChooserDialog build() {
        mAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(mDossierCourant.getAbsolutePath())
                .setAdapter(mAdapter, null)
                .setNegativeButton(android.R.string.cancel, null);
        // Without dirOnly there is no OK button, so only a click on a file ends the choice.
        if (mDossiersSeulement) {
            // En mode dossiers seulement, le bouton choisit le dossier affiché.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    choisir(mDossierCourant);
                }
            });
        }
        // The item listener is set after create(), once the list view exists.
        mDialog = builder.create();
        // Un clic sur un dossier l'ouvre sans fermer la boîte, un clic sur un fichier le choisit.
        mDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File entree = mEntrees.get(position);
                if (entree.isDirectory()) {
                    afficherDossier(entree);
                } else {
                    choisir(entree);
                }
            }
        });
        // Must run after create(), because afficherDossier sets the title of mDialog.
        afficherDossier(mDossierCourant);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    private void afficherDossier(File dossier) {
        mDossierCourant = dossier;
        mEntrees.clear();
        mAdapter.clear();
        // Null at the filesystem root, so no ".." entry is shown there.
        File parent = dossier.getParentFile();
        if (parent != null) {
            mEntrees.add(parent);
            mAdapter.add(PARENT);
        }
        // Null when the folder cannot be listed, for example if it no longer exists. The list then
        // holds only "..".
        File[] fichiers = dossier.listFiles(mFiltre);
        if (fichiers != null) {
            // asList wraps the array, so sorting the list orders the entries shown.
            List<File> liste = Arrays.asList(fichiers);
            Collections.sort(liste, new FileComparator());
            for (File fichier : liste) {
                mEntrees.add(fichier);
                mAdapter.add(fichier.getName());
            }
        }
        mDialog.setTitle(dossier.getAbsolutePath());
    }

    private void choisir(File fichier) {
        mDialog.dismiss();
        mResult.onChoosePath(fichier.getAbsolutePath(), fichier);
    }
}
