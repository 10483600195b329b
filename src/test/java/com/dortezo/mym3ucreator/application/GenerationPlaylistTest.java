/*
 * Checks playlist generation when the music folder is reached through the storage access
 * framework, using the stub document provider registered before each test. JUnit runs the
 * inherited preparer before enregistrerFournisseur, so the music folder and the preferences exist
 * before the provider is created. A typical test creates files, starts the activity with a
 * playlist name and clicks generate. It then answers the warning dialog and the system folder
 * picker, and finally reads back the written .m3u files, the toast texts and the saved
 * preferences. Once the tree URI is saved, a later generation goes straight to writing, with no
 * picker.
 */
package com.dortezo.mym3ucreator.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.stubs.FournisseurDocumentsStockage;
import com.dortezo.mym3ucreator.stubs.ShadowDocumentsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Génération par le storage access framework, sur le fournisseur de documents de stubs/ : le
 * sélecteur de dossier du système répond par l'arbre du dossier musique.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDocumentsProvider.class)
public class GenerationPlaylistTest extends TestsApplication {

    /**
     * Tree URI that the picker answers with. The tests read the generated playlists back from the
     * music folder, so the stub provider is expected to map this document id onto that folder. Its
     * string form is what ends up stored in the preferences.
     */
    private final Uri arbre = DocumentsContract.buildTreeDocumentUri(FournisseurDocumentsStockage.AUTORITE, "primary:Musique");

    @Before
    public void enregistrerFournisseur() {
        // Declares the stub provider under its authority, exported, granting URI permissions and
        // guarded by MANAGE_DOCUMENTS for reads and writes, then creates it so that URIs built on
        // that authority resolve during the test.
        ProviderInfo info = new ProviderInfo();
        info.authority = FournisseurDocumentsStockage.AUTORITE;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FournisseurDocumentsStockage.class).create(info);
    }

    private static MainActivity demarrer(String nom) {
        MainActivity activity = demarrer().get();
        ((EditText) activity.findViewById(R.id.edit_nom_playlist)).setText(nom);
        // Clicked once on every start, so each test runs with the same sort setting; the playlist
        // line orders expected below are for that setting.
        clic(activity, R.id.tgl_sort_order);
        return activity;
    }

    /** Clique sur OK de l'avertissement, puis répond au sélecteur de dossier du système. */
    private void repondreSelecteur(MainActivity activity, int resultat, Intent reponse) {
        // The generate click must already have shown this warning, which cannot be cancelled, so
        // only its OK button leads on.
        AlertDialog avertissement = dernierDialogue();
        assertEquals(activity.getString(R.string.avertissement_storage_framework),
                ((TextView) avertissement.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(avertissement).isCancelable());
        bouton(avertissement, DialogInterface.BUTTON_POSITIVE);
        // OK is expected to have launched the system folder picker. Its result is fed back as
        // Android would, then the looper is idled so that the generation posted after it finishes
        // before the caller asserts.
        Intent selecteur = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, selecteur.getAction());
        shadowOf(activity).receiveResult(selecteur, resultat, reponse);
        attendre();
    }

    private static List<String> contenu(File dossier) {
        // Sorted by code point, so upper-case names come first, giving Rock, Video, b.mp3,
        // mix.M3U. The folder must exist, or list() returns null and the sort throws.
        String[] noms = dossier.list();
        Arrays.sort(noms);
        return Arrays.asList(noms);
    }

    @Test
    public void genererLaPlaylistPuisLaRemplacer() throws Exception {
        File b = creer("b.mp3");
        creer("Rock/a.flac", "Rock/notes.txt", "Video/v.MKV");
        MainActivity activity = demarrer("Mix");
        clic(activity, R.id.btn_generer);
        repondreSelecteur(activity, Activity.RESULT_OK, new Intent().setData(arbre));

        // Only music and video files are listed, as paths relative to the music folder with CRLF
        // endings. v.MKV is kept despite its upper-case extension, and notes.txt is dropped.
        File playlist = new File(musique, "Mix.m3u");
        assertEquals("Rock/a.flac\r\nVideo/v.MKV\r\nb.mp3\r\n", lire(playlist));
        assertEquals(Arrays.asList(activity.getString(R.string.export_ok, "Mix.m3u")), messages(activity));
        // After a success, both the tree and the playlist name are saved for later runs.
        assertEquals(arbre.toString(), prefs().getString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, null));
        assertEquals("Mix", prefs().getString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, null));

        // L'arbre est gardé : la sélection manuelle remplace la playlist sans nouvelle demande ;
        // le nom, extension comprise, est comparé sans tenir compte de la casse ; un fichier hors
        // du dossier musique garde son chemin absolu.
        String hors = new File(musique.getParentFile(), "Autre/h.mp3").getAbsolutePath();
        selection().addToSelection(b.getAbsolutePath());
        selection().addToSelection(hors);
        clic(activity, R.id.chk_selectionner_fichiers);
        ((EditText) activity.findViewById(R.id.edit_nom_playlist)).setText("mix.M3U");
        clic(activity, R.id.btn_generer);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Mix.m3u is gone and only mix.M3U sits beside the music, so the old playlist was replaced
        // rather than kept next to the new one.
        assertEquals(Arrays.asList("Rock", "Video", "b.mp3", "mix.M3U"), contenu(musique));
        assertEquals(hors + "\r\nb.mp3\r\n", lire(new File(musique, "mix.M3U")));
    }

    @Test
    public void unePlaylistParDossier() throws Exception {
        // Rock/Vide holds only a text file and Docs holds no music, so neither should get a
        // playlist. Rock already holds a stale Rock.m3u that must be overwritten.
        creer("b.mp3", "Rock/Song.MP3", "Rock/a.ogg", "Rock/Vide/notes.txt", "Docs/notes.txt");
        ecrire("Rock/Rock.m3u", "ancienne.mp3\r\n");
        // With the tree already saved, the generate click writes at once, so no picker is answered
        // in this test.
        prefs().edit().putString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, arbre.toString()).apply();
        MainActivity activity = demarrer("Tout");
        clic(activity, R.id.chk_toutes_les_playlists);
        clic(activity, R.id.btn_generer);

        // The root playlist takes the folder's own name and lists only that folder's files, not
        // those of Rock.
        assertEquals("b.mp3\r\n", lire(new File(musique, "Musique.m3u")));
        // Rock.m3u lists its folder's music by bare name, without the old line and without itself.
        assertEquals("Song.MP3\r\na.ogg\r\n", lire(new File(musique, "Rock/Rock.m3u")));
        assertEquals(Arrays.asList("Rock.m3u", "Song.MP3", "Vide", "a.ogg"), contenu(new File(musique, "Rock")));
        assertFalse(new File(musique, "Rock/Vide/Vide.m3u").exists());
        assertFalse(new File(musique, "Docs/Docs.m3u").exists());
        // One toast for the named playlist, then one per folder playlist, with the root folder
        // first.
        assertEquals(Arrays.asList(activity.getString(R.string.export_ok, "Tout.m3u"),
                activity.getString(R.string.export_ok, "Musique.m3u"),
                activity.getString(R.string.export_ok, "Rock.m3u")), messages(activity));
    }

    @Test
    public void selecteurFermeSansReponse() throws Exception {
        creer("b.mp3");
        MainActivity activity = demarrer("Mix");
        clic(activity, R.id.btn_generer);
        // Cancelling the picker stores no tree, writes no file and shows no toast.
        repondreSelecteur(activity, Activity.RESULT_CANCELED, null);
        assertEquals("", prefs().getString(Constantes.Prefs.URI_DOSSIER_MUSIQUE.key, ""));
        assertEquals(Arrays.asList("b.mp3"), contenu(musique));
        assertEquals(0, messages(activity).size());
    }
}
