/*
 * Base class for the activity tests, with shared setup and helpers. preparer runs before every
 * test: it runs AsyncTask background work inline, creates the Musique folder in external storage,
 * stores it as the music folder preference and grants storage permission. The helpers create and
 * read files, start MainActivity, click views, and answer permission requests and dialogs. They
 * also read the chooser entries and the toast texts. Every helper that acts idles the main looper
 * afterwards, so work posted by the action has run before the test asserts.
 */
package com.dortezo.mym3ucreator.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.services.ServiceLocatorContainer;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Outils communs : un dossier musique dans le stockage externe, la permission de stockage
 * accordée, et les AsyncTask exécutées sur place (leur fin attend la boucle principale).
 */
public abstract class TestsApplication {

    protected File musique;

    @Before
    public void preparer() {
        // Background work runs at once on the calling thread, but results posted back to the main
        // thread still need attendre.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        musique = new File(Environment.getExternalStorageDirectory(), "Musique");
        musique.mkdirs();
        // Every test starts with the music folder set to this path; tests that need another state
        // overwrite the preference.
        prefs().edit().putString(Constantes.Prefs.DOSSIER_MUSIQUE.key, musique.getAbsolutePath()).apply();
        // Granted by default; the permission test takes it back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static SharedPreferences prefs() {
        // Same preferences file and mode the app reads, so tests can seed or inspect them.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constantes.Prefs.NOM, Context.MODE_PRIVATE);
    }

    protected static IServiceSelection selection() {
        // The application must implement ServiceLocatorContainer. This reaches the selection
        // service used by the app, so tests can seed the selection and read it back.
        return ((ServiceLocatorContainer) RuntimeEnvironment.getApplication()).getServiceLocator().getServiceSelection();
    }

    /** Crée les fichiers vides donnés par leur chemin relatif au dossier musique. */
    protected File creer(String... chemins) throws IOException {
        // Returns the last file created, or null when no path is given; every file is created
        // empty.
        File fichier = null;
        for (String chemin : chemins) {
            fichier = ecrire(chemin, "");
        }
        return fichier;
    }

    protected File ecrire(String chemin, String contenu) throws IOException {
        File fichier = new File(musique, chemin);
        // Parent folders are created first, so nested paths such as Rock/Live/b.FLAC work.
        fichier.getParentFile().mkdirs();
        FileWriter ecriture = new FileWriter(fichier);
        ecriture.write(contenu);
        ecriture.close();
        return fichier;
    }

    protected static String lire(File fichier) throws IOException {
        // Reads the whole file as UTF-8 text, so CRLF endings can be compared exactly.
        return new String(Files.readAllBytes(fichier.toPath()), StandardCharsets.UTF_8);
    }

    protected static ActivityController<MainActivity> demarrer() {
        // setup runs create, start, postCreate and resume, then makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    protected static void clic(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles the main looper so that dialogs and other work posted by the click exist before
        // the caller goes on.
        attendre();
    }

    protected static void attendre() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String texte(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AlertDialog dernierDialogue() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Répond, comme le ferait Android, à la dernière demande de permission de stockage. */
    protected static void repondrePermission(MainActivity activity, int resultat) {
        // Takes the permission request the activity started for result and replies with RESULT_OK
        // and the extras of a permission answer; resultat alone decides between granted and
        // denied.
        Intent demande = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(demande, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{resultat}));
        attendre();
    }

    protected static void bouton(AlertDialog dialogue, int quel) {
        dialogue.getButton(quel).performClick();
        attendre();
    }

    protected static List<String> entrees(AlertDialog dialogue) {
        ListView liste = dialogue.getListView();
        List<String> entrees = new ArrayList<>();
        for (int i = 0; i < liste.getAdapter().getCount(); i++) {
            // The items are the displayed names, with .. standing for the parent.
            entrees.add((String) liste.getAdapter().getItem(i));
        }
        return entrees;
    }

    protected static void choisir(AlertDialog dialogue, String entree) {
        // The entry must be listed. ChooserDialog's handler uses only the position, so a null view
        // is enough.
        dialogue.getListView().performItemClick(null, entrees(dialogue).indexOf(entree), 0);
        attendre();
    }

    /** Les textes des SuperCardToast affichés dans card_container. */
    protected static List<String> messages(MainActivity activity) {
        ViewGroup conteneur = (ViewGroup) activity.findViewById(R.id.card_container);
        List<String> messages = new ArrayList<>();
        for (int i = 0; i < conteneur.getChildCount(); i++) {
            View toast = conteneur.getChildAt(i);
            // Reads each toast's message view, in display order.
            messages.add(((TextView) toast.findViewById(R.id.message_textview)).getText().toString());
        }
        return messages;
    }
}
