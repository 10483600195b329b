package com.dortezo.mym3ucreator.fileutils;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Règles de tri et de filtrage des fichiers sur lesquelles reposent la sélection, l'import et la
 * génération.
 */
public class FiltresEtTriTest {

    @Rule
    public TemporaryFolder dossier = new TemporaryFolder();

    private List<File> fichiers;

    @Before
    public void creer() throws IOException {
        fichiers = new ArrayList<>();
        for (String nom : new String[]{"b.mp3", "A.OGG", "clip.Mp4", "liste.M3U", "notes.txt", ".cache.mp3"}) {
            fichiers.add(dossier.newFile(nom));
        }
        for (String nom : new String[]{"zDossier", "Album", ".cache", "faux.mp3"}) {
            fichiers.add(dossier.newFolder(nom));
        }
    }

    private List<String> acceptes(FileFilter filtre) {
        List<String> noms = new ArrayList<>();
        for (File fichier : fichiers) {
            if (filtre.accept(fichier)) {
                noms.add(fichier.getName());
            }
        }
        Collections.sort(noms);
        return noms;
    }

    @Test
    public void dossiersDAbordPuisNomsSensiblesALaCasse() {
        Collections.sort(fichiers, new FileComparator());
        List<String> noms = new ArrayList<>();
        for (File fichier : fichiers) {
            noms.add(fichier.getName());
        }
        assertEquals(Arrays.asList(".cache", "Album", "faux.mp3", "zDossier",
                ".cache.mp3", "A.OGG", "b.mp3", "clip.Mp4", "liste.M3U", "notes.txt"), noms);
    }

    @Test
    public void musiqueEtVideoQuelleQueSoitLaCasseSansCachesNiDossiers() {
        assertEquals(Arrays.asList("A.OGG", "b.mp3", "clip.Mp4"), acceptes(new FileFilterMusicFiles()));
    }

    @Test
    public void musiqueVideoEtDossiersNonCaches() {
        assertEquals(Arrays.asList("A.OGG", "Album", "b.mp3", "clip.Mp4", "faux.mp3", "zDossier"),
                acceptes(new FileFilterMusicAndDirectory()));
    }

    @Test
    public void playlistsEtDossiersNonCaches() {
        assertEquals(Arrays.asList("Album", "faux.mp3", "liste.M3U", "zDossier"), acceptes(new FileFilterPlaylists()));
    }
}
