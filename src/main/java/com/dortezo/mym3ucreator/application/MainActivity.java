/*
 * Main screen of a playlist builder: the user picks a music folder, optionally builds a file
 * selection or imports an existing playlist, then writes one M3U playlist and, if asked, one
 * playlist per folder. Each storage action first checks WRITE_EXTERNAL_STORAGE and, when it is
 * missing, requests it with its own request code, which onRequestPermissionsResult maps back to
 * the same action. On Lollipop and later, writing goes through a Storage Access Framework tree URI
 * kept in the "prefs" preferences. When none is stored, a dialog opens the folder picker, and
 * onActivityResult saves the grant and resumes the export. Services come from the application's
 * service locator, and two broadcast receivers refresh the selection count and show toasts sent by
 * other components.
 */
package com.dortezo.mym3ucreator.application;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.application.selectionmusique.SelectionFichiersActivity;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicAndDirectory;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicFiles;
import com.dortezo.mym3ucreator.fileutils.FileFilterPlaylists;
import com.dortezo.mym3ucreator.services.ServiceLocatorContainer;
import com.dortezo.mym3ucreator.services.exportplaylist.IServiceExport;
import com.dortezo.mym3ucreator.services.importplaylist.IServiceImport;
import com.dortezo.mym3ucreator.services.internals.ChooserDialog;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each of the four permission request codes names the action that onRequestPermissionsResult
     * reruns once the permission is granted.
     */
    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 38;

    private static final int REQUEST_CODE_CHOIX_DOSSIER_MUSIQUE = 39;

    private static final int REQUEST_CODE_IMPORT_PLAYLIST = 40;

    private static final int REQUEST_CODE_SELECTIONNER_FICHIERS = 41;

    /**
     * Tree-picker request codes; onActivityResult uses them to choose between resuming the main
     * playlist export and the per-folder export.
     */
    private static final int REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_LISTE = 42;

    private static final int REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_SOUS_LISTES = 43;

    private TextView tvNombreDeFichiers;

    private Button btnGenerer;

    /**
     * Assigned in onResume, so it is only usable once the activity has resumed; onPause and every
     * export read it.
     */
    private SharedPreferences mSharedPreferences;

    private EditText editNomPlaylist;

    /**
     * Both receivers are registered in onCreate and unregistered in onDestroy, so they stay active
     * while the activity is paused or stopped.
     */
    private MyImportBroadcastReceiver myImportBroadcastReceiver;

    private MyMessagingBroadcastReceiver myMessageBroadcastReceiver;

    /**
     * Paths set by generer and read later by genererListe or exportFromTreeUri; it is a field
     * because the export may only run after the folder picker returns in onActivityResult.
     */
    private List<String> listToExport;

    private Button btnCheminMusique;

    /**
     * When checked, generer also writes the per-folder playlists after the main one.
     */
    private CheckBox chkTousLesM3U;

    /**
     * Checked means the export uses the manual selection; unchecked means it uses every file found
     * under the music folder.
     */
    private CheckBox chkSelectionnerFichiers;

    /**
     * Created once in onCreate and attached to the REPORT button of error toasts, where it mails
     * the collected log.
     */
    private OnClickWrapper onClickWrapper;

    /**
     * Its checked state is passed as the sort flag to every export call.
     */
    private CompoundButton tglSortOrder;

    /**
     * Reads the size of the shared selection; zero gets a dedicated string instead of the plural
     * resource.
     */
    private void afficherNombreDeFichiers() {
        IServiceSelection serviceSelection = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceSelection();
        int nb = serviceSelection.getSelection().size();
        if (nb == 0) {
            tvNombreDeFichiers.setText(R.string.pas_de_fichiers_selectionnes);
        } else {
            // nb is passed twice: once to pick the plural form and once as the format argument, so
            // 3 gives the plural text filled with 3.
            tvNombreDeFichiers.setText(getResources().getQuantityString(R.plurals.nombre_de_fichiers_selectionnes, nb, nb));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        myImportBroadcastReceiver = new MyImportBroadcastReceiver();
        registerReceiver(myImportBroadcastReceiver, new IntentFilter("com.dortezo.mym3ucreator.action.import"));

        myMessageBroadcastReceiver = new MyMessagingBroadcastReceiver();
        registerReceiver(myMessageBroadcastReceiver, new IntentFilter("com.dortezo.mym3ucreator.action.message"));

        // Handler for the REPORT button of error toasts: gathers logcat output through extractLog
        // and starts an ACTION_SEND intent with that log as the body.
        onClickWrapper = new OnClickWrapper("report", new SuperToast.OnClickListener() {
            @Override
            public void onClick(View view, Parcelable token) {
                String log = extractLog();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"contact@playlist-app.example"});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, MainActivity.this.getString(R.string.app_name) + " - Error Log");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, log);
                startActivity(emailIntent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Mirrors the registrations made in onCreate; both are removed before the superclass tears
        // the activity down.
        unregisterReceiver(myImportBroadcastReceiver);
        unregisterReceiver(myMessageBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are reloaded and initComponents rebinds every view on each resume, so the
        // screen reflects changes made in SelectionFichiersActivity or through an import.
        mSharedPreferences = getSharedPreferences("prefs", MODE_PRIVATE);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
        initComponents();
    }

    @Override
    protected void onPause() {
        // Saves the typed name so initComponents can restore it on the next resume when no
        // imported playlist name is available.
        mSharedPreferences.edit().putString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, editNomPlaylist.getText().toString()).apply();
        super.onPause();
    }

    /**
     * Looks up the views and wires their listeners; the four storage buttons share one pattern:
     * check the permission, request it with their own code, or run the action at once.
     */
    private void initComponents() {
        tvNombreDeFichiers = (TextView) findViewById(R.id.tv_nombre_fichiers);
        afficherNombreDeFichiers();

        final Button btnImportPlaylist = (Button) findViewById(R.id.btn_importer_playlist);
        btnImportPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing permission defers the import to onRequestPermissionsResult under
                // REQUEST_CODE_IMPORT_PLAYLIST.
                int permissionCheck = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_IMPORT_PLAYLIST);
                } else {
                    importerPlaylist();
                }
            }
        });

        final Button btnSelectionFichiers = (Button) findViewById(R.id.btn_selection);
        btnSelectionFichiers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_SELECTIONNER_FICHIERS);
                } else {
                    selectionnerFichiers();
                }
            }
        });
        final Button btnRazPlaylist = (Button) findViewById(R.id.btn_raz_fichiers);
        btnRazPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; "yes" empties the shared selection and refreshes
                // the count, and "no" leaves everything as it is.
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
                alertDialog.setMessage(getString(R.string.confirmation_deselectionner_tout));
                alertDialog.setPositiveButton(getString(R.string.oui), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ServiceLocatorContainer) getApplication()).getServiceLocator()
                                .getServiceSelection()
                                .clearSelection();
                        afficherNombreDeFichiers();
                    }
                });
                alertDialog.setNegativeButton(getString(R.string.non), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Rien
                    }
                });
                alertDialog.show();
            }
        });

        // The generate button follows the same permission pattern; its deferred path reruns
        // generer under REQUEST_CODE_WRITE_EXTERNAL_STORAGE.
        btnGenerer = (Button) findViewById(R.id.btn_generer);
        btnGenerer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
                } else {
                    generer();
                }
            }
        });

        editNomPlaylist = (EditText) findViewById(R.id.edit_nom_playlist);
        // A playlist name from the last import takes precedence over the name saved in preferences
        // by onPause or genererListe.
        String dernierePlaylist = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceImport().getDernierePlaylistImportee();
        if (dernierePlaylist != null) {
            editNomPlaylist.setText(dernierePlaylist);
        } else {
            editNomPlaylist.setText(mSharedPreferences.getString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, Constantes.Prefs.NOM_DERNIERE_PLAYLIST.defaultValue));
        }

        chkTousLesM3U = (CheckBox) findViewById(R.id.chk_toutes_les_playlists);
        chkSelectionnerFichiers = (CheckBox) findViewById(R.id.chk_selectionner_fichiers);
        // Only clicks on the checkbox enable or disable the import, selection and reset buttons,
        // all three together, following its new checked state.
        chkSelectionnerFichiers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value = chkSelectionnerFichiers.isChecked();
                btnImportPlaylist.setEnabled(value);
                btnSelectionFichiers.setEnabled(value);
                btnRazPlaylist.setEnabled(value);
            }
        });

        btnCheminMusique = (Button) findViewById(R.id.btn_chemin_playlist);
        // The button label shows the current music folder; onSharedPreferenceChanged updates it
        // when choisirCheminMusique saves a new folder.
        String cheminDossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        btnCheminMusique.setText(cheminDossierMusique);
        btnCheminMusique.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                            MainActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_CODE_CHOIX_DOSSIER_MUSIQUE);
                } else {
                    choisirCheminMusique();
                }
            }
        });

        Button btnQuitter = (Button) findViewById(R.id.btn_quitter);
        btnQuitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tglSortOrder = (CompoundButton) findViewById(R.id.tgl_sort_order);
    }

    /**
     * Opens the selection screen; the count is refreshed when this activity resumes or when an
     * import broadcast arrives.
     */
    private void selectionnerFichiers() {
        Intent intent = new Intent().setClass(this, SelectionFichiersActivity.class);
        startActivity(intent);
    }

    /**
     * Opens a chooser limited by FileFilterPlaylists and starting at the music folder; the chosen
     * file is imported through the import service, and its name fills the name field for the next
     * export.
     */
    private void importerPlaylist() {
        String dossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        new ChooserDialog().with(this).withFilter(false, false, new FileFilterPlaylists())
                .withStartFile(dossierMusique)
                .withChosenListener(new ChooserDialog.Result() {
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        IServiceImport serviceImport = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceImport();
                        serviceImport.importerPlayList(MainActivity.this, pathFile);
                        editNomPlaylist.setText(pathFile.getName());
                    }
                })
                .build()
                .show();
    }

    /**
     * Lets the user pick the music folder starting from the current one; the chosen path is
     * written to preferences, which triggers onSharedPreferenceChanged.
     */
    private void choisirCheminMusique() {
        String dossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        new ChooserDialog().with(this).withFilter(true, false, new String[]{""})
                .withStartFile(dossierMusique)
                .withChosenListener(new ChooserDialog.Result() {
                    // The stored tree URI is reset to an empty string so the next
                    // Lollipop-or-later export asks for a folder again instead of writing into the
                    // tree granted for the old folder.
                    @Override
                    public void onChoosePath(String path, File pathFile) {
                        //Cela sauve automatiquement dans les préférences
                        mSharedPreferences.edit()
                                .putString(Constantes.Prefs.DOSSIER_MUSIQUE.key, pathFile.getAbsolutePath())
                                .putString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, "")
                                .apply();
                    }
                })
                .build()
                .show();
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is checked; an empty
     * result array, as with an interrupted request, counts as a refusal.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generer();
                } else {
                    showMessagePermissionRefusee();
                }
                break;
            case REQUEST_CODE_CHOIX_DOSSIER_MUSIQUE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choisirCheminMusique();
                } else {
                    showMessagePermissionRefusee();
                }
                break;
            case REQUEST_CODE_IMPORT_PLAYLIST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    importerPlaylist();
                } else {
                    showMessagePermissionRefusee();
                }
                break;
            case REQUEST_CODE_SELECTIONNER_FICHIERS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectionnerFichiers();
                } else {
                    showMessagePermissionRefusee();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Error-coloured standard toast shown for 2750 ms whenever a storage permission is refused.
     */
    private void showMessagePermissionRefusee() {
        SuperCardToast superCardToast = new SuperCardToast(MainActivity.this, SuperToast.Type.STANDARD);
        superCardToast.setDuration(2750);
        superCardToast.setBackground(R.color.toast_erreur);
        superCardToast.setText(getString(R.string.permission_refusee));
        superCardToast.show();
    }

    /**
     * Posts the work to the main looper, so it runs after the current click or permission callback
     * returns, still on the UI thread.
     */
    private void generer() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                IServiceSelection serviceSelection = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceSelection();
                if (chkSelectionnerFichiers.isChecked()) {
                    // The manual selection comes straight from the selection service; otherwise
                    // the service lists every file under the saved music folder.
                    listToExport = serviceSelection.getSelection();
                } else {
                    String path = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
                    //Extract tous les fichiers (depuis le chemin des musiques)
                    listToExport = serviceSelection.getListeTousLesFichiers(path);
                }
                // The main playlist is started before the per-folder ones; when no tree URI is
                // stored, each step shows its own picker dialog, and each result resumes only its
                // own export through its request code.
                genererListe();
                if (chkTousLesM3U.isChecked()) {
                    genererSousListes();
                }
            }
        });
    }

    /**
     * Saves the playlist name, then exports through the stored tree URI on Lollipop and later, or
     * through a plain path on older versions.
     */
    private void genererListe() {
        String dossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        IServiceExport serviceExport = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceExport();
        String nomList = editNomPlaylist.getText().toString();
        mSharedPreferences.edit().putString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, nomList).apply();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String uri = mSharedPreferences.getString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, Constantes.Prefs.URI_DOSSIER_MUSIQUE.defaultValue);
            if (!uri.isEmpty()) {
                exportFromTreeUri(Uri.parse(uri));
            } else {
                // The dialog cannot be dismissed; its OK button opens the system folder picker,
                // whose result arrives in onActivityResult with code 42.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.avertissement_storage_framework)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_LISTE);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            // On older versions the path is folder plus "/" plus name, e.g. "/sdcard/Music" and
            // "Rock.m3u" give "/sdcard/Music/Rock.m3u", and the name is used as typed.
            serviceExport.ecrirePlayListFromPaths(this, listToExport, tglSortOrder.isChecked(), dossierMusique + "/" + nomList);
        }
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled picker, stops here. Otherwise the
     * returned tree URI gets a persistable read and write grant so it can be reused after a
     * restart, and it is stored for later exports.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        Uri treeUri = data.getData();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        //On va mettre ça en préférences pour la prochaine fois
        mSharedPreferences.edit().putString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, treeUri.toString()).apply();

        // Only the two tree-picker codes are dispatched; any other request code just stores the
        // URI.
        if (requestCode == REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_LISTE) {
            exportFromTreeUri(treeUri);
        } else if (requestCode == REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_SOUS_LISTES) {
            exportSousListesFromTreeUri(treeUri);
        }
    }

    /**
     * Adds the extension when missing, compared without case: "Rock" becomes "Rock.m3u", while
     * "rock.M3U" is kept. Then it replaces any same-named file in the picked folder and writes the
     * playlist into a newly created document.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exportFromTreeUri(Uri treeUri) {
        //On dégage le fichier existant
        String dossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        IServiceExport serviceExport = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceExport();
        String nomList = editNomPlaylist.getText().toString();
        if (!nomList.toUpperCase().endsWith(".M3U")) {
            nomList += ".m3u";
        }
        DocumentFile pickedDir = DocumentFile.fromTreeUri(this, treeUri);
        DocumentFile[] documentFiles = pickedDir.listFiles();
        int compteur = 0;
        boolean fichierTrouve = false;
        // Scans the folder's children and stops at the first regular file whose name matches,
        // ignoring case; folders with that name are left alone.
        while (!fichierTrouve && compteur < documentFiles.length) {
            DocumentFile docFile = documentFiles[compteur];
            if (docFile.isFile() && docFile.getName().equalsIgnoreCase(nomList)) {
                try {
                    DocumentsContract.deleteDocument(getContentResolver(), docFile.getUri());
                } catch (FileNotFoundException e) {
                    // The checked FileNotFoundException is rethrown unchecked through sneakyThrow,
                    // so it leaves the posted runnable without a throws clause.
                    throw sneakyThrow(e);
                }
                fichierTrouve = true;
            }
            compteur++;
        }
        //Et on le (re/)créé
        DocumentFile newFile = pickedDir.createFile("", nomList);
        serviceExport.ecrirePlayListFromPaths(this, listToExport, tglSortOrder.isChecked(), dossierMusique, newFile);
    }

    /**
     * Same branching as genererListe, but a picked tree resumes through code 43, and older
     * versions walk the file system in ecrireSousListes.
     */
    private void genererSousListes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String uri = mSharedPreferences.getString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, Constantes.Prefs.URI_DOSSIER_MUSIQUE.defaultValue);
            if (!uri.isEmpty()) {
                exportSousListesFromTreeUri(Uri.parse(uri));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.avertissement_storage_framework)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, REQUEST_CODE_STORAGE_FRAMEWORK_GENERER_SOUS_LISTES);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            ecrireSousListes();
        }

    }

    /**
     * Walks the music folder breadth-first with a queue. Every directory that directly holds music
     * files gets a playlist named after itself inside it, e.g. "/sdcard/Music/Jazz" with two
     * tracks gets "/sdcard/Music/Jazz/Jazz.m3u" listing them.
     */
    private void ecrireSousListes() {
        LinkedList<File> listeFichiers = new LinkedList<>();
        String dossierMusique = mSharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue);
        listeFichiers.add(new File(dossierMusique));
        IServiceExport serviceExport = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceExport();
        while (!listeFichiers.isEmpty()) {
            File fichier = listeFichiers.removeFirst();
            // The queue also receives music files from FileFilterMusicAndDirectory; those are
            // dequeued and skipped here because they are not directories.
            if (fichier.isDirectory()) {
                File[] tabFichiersMusique = fichier.listFiles(new FileFilterMusicFiles());
                // listFiles returns null for an unreadable directory, so such a directory, like
                // one without music, gets no playlist.
                if (tabFichiersMusique != null && tabFichiersMusique.length != 0) {
                    File destination = new File(fichier.getAbsolutePath() + "/" + fichier.getName() + ".m3u");
                    serviceExport.ecrirePlayListFromFiles(this, Arrays.asList(tabFichiersMusique), tglSortOrder.isChecked(), destination.getAbsolutePath());
                }
                File[] tabFichiers = fichier.listFiles(new FileFilterMusicAndDirectory());
                if (tabFichiers != null) {
                    for (File file : tabFichiers) {
                        listeFichiers.addLast(file);
                    }
                }
            }
        }
    }

    /**
     * The per-folder export through a tree URI is handled entirely by the export service.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void exportSousListesFromTreeUri(Uri treeUri) {
        IServiceExport serviceExport = ((ServiceLocatorContainer) getApplication()).getServiceLocator().getServiceExport();
        serviceExport.ecrireSousListes(this, tglSortOrder.isChecked(), treeUri);
    }

    /**
     * Builds a report header with the SDK level, device and version code, then appends the output
     * of "logcat -d", which dumps the buffer and exits. If exec throws, the IOException is caught
     * and an empty string is returned, because the header is only appended after the process has
     * started.
     */
    private String extractLog() {
        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyMusicPlaylistCreator", e.getMessage());
        }

        String model = Build.MODEL;
        // Prefixes the manufacturer unless the model already starts with it: maker "Maker" and
        // model "M1" give "Maker M1", while a model "Maker M1" stays unchanged.
        if (!model.startsWith(Build.MANUFACTURER))
            model = Build.MANUFACTURER + " " + model;

        // On API 15 and lower, the filters keep the app's own tag plus dalvikvm and System.err,
        // and silence every other tag; on later versions no filter is added.
        String filtresSysteme = Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? "dalvikvm:v System.err:v *:s" : "";

        String filtresLogcat = Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 ? ("MyMusicPlaylistCreator:v " + filtresSysteme) : "";

        String cmd = String.format("logcat -d -v time %s", filtresLogcat);

        StringBuilder log = new StringBuilder();
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            InputStreamReader reader = new InputStreamReader(process.getInputStream());

            log.append("Android version: " + Build.VERSION.SDK_INT + "\n");
            log.append("Device: " + model + "\n");
            // info stays null when the package lookup failed, and "(null)" is written in place of
            // the version code.
            log.append("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

            char[] buffer = new char[10000];
            // Reads the process output in chunks of up to 10000 characters until read returns -1
            // at end of stream.
            do {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1)
                    break;
                log.append(buffer, 0, n);
            } while (true);

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return log.toString();
    }

    /**
     * Registered in onResume; only the music folder key is handled, and it refreshes the folder
     * button label.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(Constantes.Prefs.DOSSIER_MUSIQUE.key)) {
            btnCheminMusique.setText(sharedPreferences.getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue));
        }
    }

    //Relance une exception vérifiée sans avoir à la déclarer
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception is thrown as-is; the
        // method never returns, and its RuntimeException return type only lets callers write
        // "throw sneakyThrow(e)".
        throw (T) thrown;
    }

    /**
     * Receives the import action broadcast and refreshes the displayed selection count.
     */
    private class MyImportBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            afficherNombreDeFichiers();

        }
    }

    /**
     * Shows a toast for each message broadcast, styled by the type extra: info, the default when
     * the extra is missing, gives a 2000 ms standard toast with an info icon. Any other type gives
     * a 2750 ms error toast whose REPORT button mails the log through onClickWrapper.
     */
    private class MyMessagingBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("CLE_MESSAGE");
            int typeMessage = intent.getIntExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_INFO);
            SuperCardToast superCardToast;
            if (typeMessage == Constantes.Intents.TYPE_MESSAGE_INFO) {
                superCardToast = new SuperCardToast(MainActivity.this, SuperToast.Type.STANDARD);
                superCardToast.setDuration(2000);
                superCardToast.setBackground(R.color.toast_info);
                superCardToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
            } else {
                superCardToast = new SuperCardToast(MainActivity.this, SuperToast.Type.BUTTON);
                superCardToast.setDuration(2750);
                superCardToast.setBackground(R.color.toast_erreur);
                superCardToast.setButtonIcon(SuperToast.Icon.Dark.SHARE, "REPORT");
                superCardToast.setOnClickWrapper(onClickWrapper);
            }
            superCardToast.setText(message);
            superCardToast.show();
        }
    }
}
