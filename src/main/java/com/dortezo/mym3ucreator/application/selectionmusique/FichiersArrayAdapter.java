/*
 * Feeds a ListView with rows for the files and folders of one directory, each row carrying a check
 * box bound to the shared IServiceSelection. A file row reads and writes its own selection
 * directly. A folder row launches an AsyncVerificationDossier to count the files below it and show
 * the selected ratio, and a click on its check box launches an AsyncSelectionDossier that adds or
 * removes the whole subtree. Clicking a folder row asks the hosting activity, through
 * IAffichageDossier, to display that folder instead.
 */
package com.dortezo.mym3ucreator.application.selectionmusique;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.application.IAffichageDossier;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicFiles;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter permettant de relier une liste de fichiers à une liste de vues en tant qu'items.
 */
class FichiersArrayAdapter extends ArrayAdapter<File> {
    private final int resourceId;
    private final IServiceSelection mServiceSelection;
    private final LayoutInflater inflater;
    private final FileFilterMusicFiles fileFilter;

    /**
     * Private copy of the given list; getCount and getItem read from it rather than from the
     * ArrayAdapter's own storage.
     */
    private List<File> listeFichiers;

    /**
     * Crée une nouvelle instance d'un adapter pour les fichiers spécifiés.
     *
     * @param context  Le context lancant l'adapter.
     * @param resourceId L'id de la ressource XML représentant la vue de l'item.
     * @param objects  La liste des fichiers à afficher.
     * @param serviceSelection Le service de sélection de fichiers.
     */
    FichiersArrayAdapter(Context context, int resourceId, List<File> objects, IServiceSelection serviceSelection) {
        super(context, resourceId, objects);
        this.mServiceSelection = serviceSelection;
        this.resourceId = resourceId;
        this.inflater = LayoutInflater.from(context);
        listeFichiers = new ArrayList<>();
        this.listeFichiers.addAll(objects);
        this.fileFilter = new FileFilterMusicFiles();
    }

    @Override
    public int getCount() {
        return listeFichiers.size();
    }

    @Override
    public File getItem(int position) {
        return listeFichiers.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each binding of a
        // folder row starts a fresh counting task.
        View view = inflater.inflate(resourceId, parent, false);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.chk_selection_fichier);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_selection_dossier);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_type_fichier);
        TextView tvNom = (TextView) view.findViewById(R.id.tv_nom_fichier);
        final TextView tvNombreFichiers = (TextView) view.findViewById(R.id.tv_nombre_fichiers);

        final File item = getItem(position);

        if (item.isDirectory()) {
            tvNombreFichiers.setVisibility(View.VISIBLE);
            // Starts unchecked; the AsyncVerificationDossier below sets the real state when its
            // count ends, checked only if the folder holds at least one file and all of them are
            // selected.
            checkBox.setChecked(false);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // By the time onClick runs the check box has already toggled, so isChecked()
                    // tells whether the subtree must be added (true) or removed (false).
                    new AsyncSelectionDossier(getContext(), mServiceSelection, checkBox.isChecked(), checkBox, progressBar, tvNombreFichiers).execute(item);
                }
            });
            new AsyncVerificationDossier(getContext(), mServiceSelection, checkBox, progressBar, tvNombreFichiers).execute(item);

            imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_folder));
        } else {
            tvNombreFichiers.setVisibility(View.GONE);
            checkBox.setChecked(mServiceSelection.isSelected(item.getAbsolutePath()));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        mServiceSelection.addToSelection(item.toString());
                    } else {
                        mServiceSelection.removeFromSelection(item.toString());
                    }
                }
            });
            // The name is lowercased before the music test; files that fail it get the film-strip
            // icon.
            if (fileFilter.isMusic(item.getName().toLowerCase(Locale.getDefault()))) {
                imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_music_note));
            } else {
                imageView.setImageDrawable(view.getResources().getDrawable(R.drawable.ic_filmstrip));
            }
        }

        tvNom.setText(item.getName());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isDirectory()) {
                    // Only a host implementing IAffichageDossier can change the displayed folder;
                    // in any other context a folder click does nothing.
                    if (getContext() instanceof IAffichageDossier) {
                        ((IAffichageDossier) getContext()).setDossierAffiche(item);
                    }
                } else {
                    // setChecked does not fire the check box's OnClickListener, so a row click
                    // updates the selection itself, mirroring the listener above.
                    checkBox.setChecked(!checkBox.isChecked());
                    if (checkBox.isChecked()) {
                        mServiceSelection.addToSelection(item.toString());
                    } else {
                        mServiceSelection.removeFromSelection(item.toString());
                    }
                }
            }
        });

        return view;
    }
}
