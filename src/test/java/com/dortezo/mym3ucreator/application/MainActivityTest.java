/*
 * Exercises the main screen under Robolectric, on top of the music folder, the granted permission
 * and the helpers of TestsApplication. The tests cover values restored at startup, picking the
 * music folder with the folder-only chooser, and importing an .m3u into the shared selection. They
 * also cover permission denial on each storage button, clearing the selection, the selection-mode
 * checkbox, toasts with their error-report mail, the layout on the default small screen, quitting,
 * and the playlist name kept across restarts. Most tests click views through clic, so that posted
 * work runs, then read back views, dialogs and preferences.
 */
package com.dortezo.mym3ucreator.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.application.selectionmusique.SelectionFichiersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TestsApplication {

    @Test
    public void demarrage() {
        // Removing the folder preference set by preparer makes the button show the default folder,
        // and that default must end with the Downloads directory name.
        prefs().edit().remove(Constantes.Prefs.DOSSIER_MUSIQUE.key)
                .putString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, "Soirée").apply();
        MainActivity activity = demarrer().get();
        assertEquals(activity.getString(R.string.pas_de_fichiers_selectionnes), texte(activity, R.id.tv_nombre_fichiers));
        assertEquals("Soirée", texte(activity, R.id.edit_nom_playlist));
        String telechargements = texte(activity, R.id.btn_chemin_playlist);
        assertEquals(Constantes.Prefs.DOSSIER_MUSIQUE.defaultValue, telechargements);
        assertTrue(telechargements.endsWith("/" + Environment.DIRECTORY_DOWNLOADS));
    }

    @Test
    public void choixDuDossierMusique() throws Exception {
        // creer returns its last file, so the target is the Années 80 folder. The old tree URI is
        // stored first to show that choosing a plain folder clears it.
        File cible = creer("b.mp3", "Rock/Années 80/a.mp3").getParentFile();
        prefs().edit().putString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, "content://ancien").apply();
        MainActivity activity = demarrer().get();
        clic(activity, R.id.btn_chemin_playlist);
        AlertDialog dialogue = dernierDialogue();
        // b.mp3 is absent because the chooser lists folders only here, and .. comes first because
        // the music folder has a parent.
        assertEquals(Arrays.asList("..", "Rock"), entrees(dialogue));
        choisir(dialogue, "Rock");
        choisir(dialogue, "Années 80");
        // In folder-only mode, OK picks the folder on display. The two clicks before it opened
        // Rock, then Années 80, without closing the dialog.
        bouton(dialogue, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialogue.isShowing());
        assertEquals(cible.getAbsolutePath(), texte(activity, R.id.btn_chemin_playlist));
        assertEquals(cible.getAbsolutePath(), prefs().getString(Constantes.Prefs.DOSSIER_MUSIQUE.key, null));
        // The tree URI is reset to an empty string rather than removed, since the null default is
        // not what comes back.
        assertEquals("", prefs().getString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, null));
    }

    @Test
    public void importDUnePlaylist() throws Exception {
        File relatif = creer("Rock/a.mp3");
        File absolu = creer("b.ogg");
        creer("c.mp3", ".cachee.m3u", "Jazz/d.mp3");
        // Mixes a relative line ending in CRLF, an absolute path ending in LF, and a path that
        // does not exist.
        ecrire("soiree.m3u", "Rock/a.mp3\r\n" + absolu.getAbsolutePath() + "\nabsent.mp3\n");
        MainActivity activity = demarrer().get();
        // Selection mode must be on, or the import button stays disabled, as modeSelection shows.
        clic(activity, R.id.chk_selectionner_fichiers);
        clic(activity, R.id.btn_importer_playlist);
        AlertDialog dialogue = dernierDialogue();
        // Folders come first, then .m3u files. c.mp3, b.ogg and d.mp3 are filtered out, and
        // .cachee.m3u is hidden.
        assertEquals(Arrays.asList("..", "Jazz", "Rock", "soiree.m3u"), entrees(dialogue));
        choisir(dialogue, "soiree.m3u");

        // Both existing entries resolve to absolute paths, absent.mp3 is dropped, and the import
        // still reports success. The paths are compared as sets, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList(relatif.getAbsolutePath(), absolu.getAbsolutePath())),
                new HashSet<>(selection().getSelection()));
        assertEquals(Arrays.asList(activity.getString(R.string.import_ok)), messages(activity));
        assertEquals(activity.getResources().getQuantityString(R.plurals.nombre_de_fichiers_selectionnes, 2, 2),
                texte(activity, R.id.tv_nombre_fichiers));
        // The name field takes the imported file's name, extension included.
        assertEquals("soiree.m3u", texte(activity, R.id.edit_nom_playlist));

        // Au démarrage suivant, la playlist importée passe avant le nom enregistré.
        prefs().edit().putString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, "Autre").apply();
        assertEquals("soiree.m3u", texte(demarrer().get(), R.id.edit_nom_playlist));
    }

    @Test
    public void importDUnePlaylistIllisible() throws Exception {
        File playlist = creer("perdue.m3u");
        MainActivity activity = demarrer().get();
        clic(activity, R.id.chk_selectionner_fichiers);
        clic(activity, R.id.btn_importer_playlist);
        // Deleted after the dialog listed it, so reading it fails once it is chosen.
        playlist.delete();
        choisir(dernierDialogue(), "perdue.m3u");
        // A failed read shows the error toast and leaves the selection empty.
        assertEquals(Arrays.asList(activity.getString(R.string.import_erreurs)), messages(activity));
        assertTrue(selection().getSelection().isEmpty());
    }

    @Test
    public void permissionDemandeePuisRefuseeOuAccordee() {
        // Takes back the permission granted by preparer, so every storage action must ask for it
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = demarrer().get();
        clic(activity, R.id.chk_selectionner_fichiers);
        int[] boutons = {R.id.btn_chemin_playlist, R.id.btn_importer_playlist, R.id.btn_selection, R.id.btn_generer};
        // Each of the four buttons asks for storage permission, and each denial adds the refusal
        // toast. After the i-th denial there are i + 1 toasts; for example, the third button, i =
        // 2, leaves three.
        for (int i = 0; i < boutons.length; i++) {
            clic(activity, boutons[i]);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            repondrePermission(activity, PackageManager.PERMISSION_DENIED);
            assertEquals(i + 1, messages(activity).size());
            assertEquals(activity.getString(R.string.permission_refusee), messages(activity).get(i));
        }
        // Ni sélecteur, ni dialogue, ni écran de sélection : seules les demandes de permission.
        assertNull(ShadowDialog.getLatestDialog());
        // The loop stops at the first null, so it consumes every intent started so far.
        Intent demarree;
        while ((demarree = shadowOf(activity).getNextStartedActivity()) != null) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, demarree.getAction());
        }

        // Once the permission is granted, the selection button opens the selection screen.
        clic(activity, R.id.btn_selection);
        repondrePermission(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(SelectionFichiersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viderLaSelection() {
        // Seeds the shared selection before the start; the path does not need to exist.
        selection().addToSelection(new File(musique, "a.mp3").getAbsolutePath());
        MainActivity activity = demarrer().get();
        clic(activity, R.id.chk_selectionner_fichiers);
        clic(activity, R.id.btn_raz_fichiers);
        AlertDialog dialogue = dernierDialogue();
        assertEquals(activity.getString(R.string.confirmation_deselectionner_tout),
                ((TextView) dialogue.findViewById(android.R.id.message)).getText().toString());
        // Cancelling the confirmation keeps the entry. The second click confirms, which empties
        // the selection and resets the count label.
        bouton(dialogue, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, selection().getSelection().size());

        clic(activity, R.id.btn_raz_fichiers);
        bouton(dernierDialogue(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(selection().getSelection().isEmpty());
        assertEquals(activity.getString(R.string.pas_de_fichiers_selectionnes), texte(activity, R.id.tv_nombre_fichiers));
    }

    @Test
    public void modeSelection() {
        MainActivity activity = demarrer().get();
        int[] boutons = {R.id.btn_importer_playlist, R.id.btn_selection, R.id.btn_raz_fichiers};
        // The buttons start disabled. The first click turns selection mode on and enables them,
        // and the second turns it off again.
        for (boolean actif : new boolean[]{true, false}) {
            clic(activity, R.id.chk_selectionner_fichiers);
            for (int bouton : boutons) {
                assertEquals(actif, activity.findViewById(bouton).isEnabled());
            }
        }
    }

    @Test
    public void messagesEtRapportDErreur() {
        MainActivity activity = demarrer().get();
        activity.sendBroadcast(new Intent(Constantes.Intents.ACTION_MESSAGE)
                .putExtra(Constantes.Intents.CLE_MESSAGE, "Tout va bien")
                .putExtra(Constantes.Intents.CLE_TYPE_MESSAGE, Constantes.Intents.TYPE_MESSAGE_INFO));
        activity.sendBroadcast(new Intent(Constantes.Intents.ACTION_MESSAGE)
                .putExtra(Constantes.Intents.CLE_MESSAGE, "Échec")
                .putExtra(Constantes.Intents.CLE_TYPE_MESSAGE, Constantes.Intents.TYPE_MESSAGE_ERREUR));
        // Broadcasts are delivered on the main looper, so it is idled before the toasts are read.
        attendre();
        assertEquals(Arrays.asList("Tout va bien", "Échec"), messages(activity));
        ViewGroup conteneur = (ViewGroup) activity.findViewById(R.id.card_container);
        // Les messages tiennent dans la fenêtre de l'écran par défaut (320x470 dp).
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when nothing shows, and the height check also rejects
        // a container that is only partly clipped.
        assertTrue(conteneur.getGlobalVisibleRect(visible) && visible.height() == conteneur.getHeight());
        // Only the error toast carries a button; the info toast has none.
        assertNull(conteneur.getChildAt(0).findViewById(R.id.button));

        // The button starts a send intent to the fixed report address. Its subject starts with the
        // app name, and its body holds the Android version, the device, the app version and a
        // logcat command.
        conteneur.getChildAt(1).findViewById(R.id.button).performClick();
        Intent courriel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, courriel.getAction());
        assertEquals("contact@playlist-app.example", courriel.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(courriel.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(activity.getString(R.string.app_name)));
        String log = courriel.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(log, log.startsWith("Android version: 35\nDevice: "));
        assertTrue(log, log.contains("\nApp version: 101003\n"));
        assertTrue(log, log.contains("logcat -d -v time"));
    }

    @Test
    public void petitEcranBoutonsDuBasAccessibles() {
        MainActivity activity = demarrer().get();
        // Écran par défaut (320x470 dp) : les boutons du bas s'atteignent en faisant défiler, et
        // le dossier garde sa casse.
        Rect visible = new Rect();
        for (int id : new int[]{R.id.btn_generer, R.id.btn_quitter}) {
            View bouton = activity.findViewById(id);
            // With immediate set to true, the scroll happens without animation, so the visible
            // rectangle can be checked right after.
            bouton.requestRectangleOnScreen(new Rect(0, 0, bouton.getWidth(), bouton.getHeight()), true);
            assertTrue(bouton.getGlobalVisibleRect(visible) && visible.height() == bouton.getHeight());
        }
        assertFalse(((TextView) activity.findViewById(R.id.btn_chemin_playlist)).isAllCaps());
    }

    @Test
    public void quitter() {
        MainActivity activity = demarrer().get();
        clic(activity, R.id.btn_quitter);
        // The quit button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nomDeLaPlaylistGardeEntreDeuxDemarrages() {
        ActivityController<MainActivity> controleur = demarrer();
        ((EditText) controleur.get().findViewById(R.id.edit_nom_playlist)).setText("Road trip");
        // Driving the activity through pause, stop and destroy must save the typed name, which the
        // next start restores.
        controleur.pause().stop().destroy();
        assertEquals("Road trip", texte(demarrer().get(), R.id.edit_nom_playlist));
    }
}
