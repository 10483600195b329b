/*
 * Lets the user browse the file system one folder at a time and tick files or whole folders into
 * the shared selection service. onCreate wires the views, fetches the service from the
 * application's ServiceLocator and opens the folder saved in preferences. Each folder change, from
 * the up button or from a folder row through setDossierAffiche, rebuilds the list with a new
 * FichiersArrayAdapter over the sorted listing. The OK button only closes the activity, since
 * ticks are stored in the service as they happen.
 */
package com.dortezo.mym3ucreator.application.selectionmusique;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.application.IAffichageDossier;
import com.dortezo.mym3ucreator.fileutils.FileComparator;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicAndDirectory;
import com.dortezo.mym3ucreator.services.ServiceLocatorContainer;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Activité de sélection de fichiers musicaux.
 */
public class SelectionFichiersActivity extends AppCompatActivity implements IAffichageDossier {

    private IServiceSelection serviceSelection;

    private File dossierAffiche;

    private TextView tvCheminMusique;
    private ListView listeFichiers;
    private ImageButton btnUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_fichiers);

        initComponents();

        // The application object must implement ServiceLocatorContainer, as MyApplication does, or
        // this cast throws ClassCastException.
        serviceSelection = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceSelection();

        SharedPreferences sharedPreferences = getSharedPreferences(Constantes.Prefs.NOM, MODE_PRIVATE);
        String chemin = sharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        // A stored empty path falls back to the root of external storage instead of opening an
        // empty-named folder.
        if (chemin.isEmpty()) {
            chemin = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        setDossierAffiche(new File(chemin));
    }

    @Override
    public void setDossierAffiche(File dossier) {
        dossierAffiche = dossier;
        // The field must be set before initListeFichiers, which reads it for both the path label
        // and the listing.
        initListeFichiers();
    }


    private void initListeFichiers() {

        // On affiche le chemin du dossier actuellement affiché.
        tvCheminMusique.setText(dossierAffiche.getAbsolutePath());


        File[] tableauFichiers = dossierAffiche.listFiles(new FileFilterMusicAndDirectory());
        // A null listing (unreadable folder) shows the new folder as empty.
        if (tableauFichiers != null) {
            List<File> listeFichiers = Arrays.asList(tableauFichiers);

            // Arrays.asList is backed by the array, so it can be sorted in place; the order comes
            // from FileComparator.
            Collections.sort(listeFichiers, new FileComparator());

            FichiersArrayAdapter fichiersArrayAdapter = new FichiersArrayAdapter(this, R.layout.ligne_fichier_selectionnable, listeFichiers, serviceSelection);

            this.listeFichiers.setAdapter(fichiersArrayAdapter);
        } else {
            // Clearing the adapter empties the list so rows of the previous folder don't remain
            // while the label shows the new path.
            this.listeFichiers.setAdapter(null);
        }
    }

    private void initComponents() {
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnUp = (ImageButton) findViewById(R.id.btn_up);
        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root getParentFile() would return null, so the button stops there and
                // leaves the current listing untouched.
                if (!dossierAffiche.getAbsolutePath().equals("/")) {
                    dossierAffiche = dossierAffiche.getParentFile();
                    initListeFichiers();
                }
            }
        });

        tvCheminMusique = (TextView) findViewById(R.id.tv_chemin_actuel);

        listeFichiers = (ListView) findViewById(R.id.lv_fichiers);
    }

}
