/*
 * Walks one session of the file selection screen opened from the main screen. The screen is built
 * from the intent the main activity started, and the main activity is paused meanwhile, as when
 * leaving it. Files are checked and unchecked one at a time and through folders, and the shared
 * selection and each folder's selected / total ratio are checked after every step. OK then
 * finishes the screen, and the main screen shows the new count once it is resumed.
 */
package com.dortezo.mym3ucreator.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.application.selectionmusique.SelectionFichiersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionFichiersActivityTest extends TestsApplication {

    private SelectionFichiersActivity ecran;

    private ListView liste() {
        // List of the selection screen, whose adapter holds File objects.
        return (ListView) ecran.findViewById(R.id.lv_fichiers);
    }

    private List<String> noms() {
        List<String> noms = new ArrayList<>();
        for (int i = 0; i < liste().getAdapter().getCount(); i++) {
            noms.add(((File) liste().getAdapter().getItem(i)).getName());
        }
        return noms;
    }

    private View ligne(String nom) {
        // Idles first so that rows refreshed by background work are up to date. The adapter index
        // is used as the child index, which holds only while the list is not scrolled.
        attendre();
        return liste().getChildAt(noms().indexOf(nom));
    }

    private String chemin() {
        return ((TextView) ecran.findViewById(R.id.tv_chemin_actuel)).getText().toString();
    }

    private static String ratio(View ligne) {
        return ((TextView) ligne.findViewById(R.id.tv_nombre_fichiers)).getText().toString();
    }

    private static CheckBox coche(View ligne) {
        return (CheckBox) ligne.findViewById(R.id.chk_selection_fichier);
    }

    private static int icone(View ligne) {
        // Resource id the row icon was created from.
        return shadowOf(((ImageView) ligne.findViewById(R.id.iv_type_fichier)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void selectionDeFichiers() throws Exception {
        File a = creer("Rock/a.mp3");
        File b = creer("Rock/Live/b.FLAC");
        File c = creer("c.mp3");
        // These feed the filter cases below; creer returns only the last path, so they need no
        // variable.
        creer("z.mkv", "notes.txt", ".cache.mp3", "Vide/lisez-moi.txt");
        ActivityController<MainActivity> principal = demarrer();
        clic(principal.get(), R.id.chk_selectionner_fichiers);
        clic(principal.get(), R.id.btn_selection);
        ActivityController<SelectionFichiersActivity> controleur = Robolectric.buildActivity(
                SelectionFichiersActivity.class, shadowOf(principal.get()).getNextStartedActivity()).setup();
        principal.pause();
        ecran = controleur.get();

        assertEquals(musique.getAbsolutePath(), chemin());
        // Folders first, then music and video files. notes.txt and .cache.mp3 are not listed,
        // while Vide stays even though it has no music.
        assertEquals(Arrays.asList("Rock", "Vide", "c.mp3", "z.mkv"), noms());
        assertEquals(R.drawable.ic_folder, icone(ligne("Rock")));
        assertEquals(R.drawable.ic_music_note, icone(ligne("c.mp3")));
        assertEquals(R.drawable.ic_filmstrip, icone(ligne("z.mkv")));
        // Ratios count music files recursively: Rock holds a.mp3 and Live/b.FLAC, so 0 / 2, and
        // Vide holds none, so 0 / 0.
        assertEquals("0 / 2", ratio(ligne("Rock")));
        assertEquals("0 / 0", ratio(ligne("Vide")));

        // Un dossier disparu depuis l'affichage ne se lit plus : le cocher ne sélectionne rien.
        new File(musique, "Vide/lisez-moi.txt").delete();
        // The folder is emptied before it is deleted, since File.delete only removes an empty
        // directory.
        new File(musique, "Vide").delete();
        coche(ligne("Vide")).performClick();
        attendre();
        assertFalse(coche(ligne("Vide")).isChecked());

        // Un fichier coché entre dans la sélection, décoché il en sort.
        coche(ligne("c.mp3")).performClick();
        assertEquals(Arrays.asList(c.getAbsolutePath()), selection().getSelection());
        coche(ligne("c.mp3")).performClick();
        assertTrue(selection().getSelection().isEmpty());

        // Un dossier coché ajoute tous les fichiers qu'il contient, sous-dossiers compris.
        coche(ligne("Rock")).performClick();
        attendre();
        // Both files of Rock, the nested one included, in this order.
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), selection().getSelection());
        assertEquals("2 / 2", ratio(ligne("Rock")));
        assertTrue(coche(ligne("Rock")).isChecked());

        // Ouvrir un dossier, y voir le ratio de ses sous-dossiers, puis remonter.
        ligne("Rock").performClick();
        assertEquals(new File(musique, "Rock").getAbsolutePath(), chemin());
        assertEquals(Arrays.asList("Live", "a.mp3"), noms());
        // Live counts as fully selected because its one file came in with Rock.
        assertEquals("1 / 1", ratio(ligne("Live")));
        assertTrue(coche(ligne("Live")).isChecked());
        ecran.findViewById(R.id.btn_up).performClick();
        assertEquals(musique.getAbsolutePath(), chemin());

        // Décocher le dossier retire ses fichiers.
        coche(ligne("Rock")).performClick();
        attendre();
        assertTrue(selection().getSelection().isEmpty());
        assertEquals("0 / 2", ratio(ligne("Rock")));
        assertFalse(coche(ligne("Rock")).isChecked());

        // Rock is checked again, so OK hands two files back to the main screen.
        coche(ligne("Rock")).performClick();
        attendre();
        ecran.findViewById(R.id.btn_ok).performClick();
        assertTrue(ecran.isFinishing());
        // The main screen is resumed only after OK, and its count then reads two files.
        principal.resume();
        assertEquals(principal.get().getResources().getQuantityString(R.plurals.nombre_de_fichiers_selectionnes, 2, 2),
                texte(principal.get(), R.id.tv_nombre_fichiers));
    }
}
