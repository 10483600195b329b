package com.dortezo.mym3ucreator.application;

import java.io.File;

/**
 * Interface permettant de notifier une activité, telle que
 * {@link com.dortezo.mym3ucreator.application.selectionmusique.SelectionFichiersActivity},
 * d'un changement de dossier affiché.
 */
public interface IAffichageDossier {
    /**
     * Permet de notifier l'activité d'un changement de dossier à afficher.
     *
     * @param dossier Le dossier à afficher.
     */
    void setDossierAffiche(File dossier);
}
