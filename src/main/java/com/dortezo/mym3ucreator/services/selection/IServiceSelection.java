package com.dortezo.mym3ucreator.services.selection;

import java.util.List;

/**
 * Service gérant la liste des fichiers de la selection
 * 
 */
public  interface IServiceSelection {

    /**
     * Ajoute un fichier à la selection.
     * 
     * @param fileToAdd
     *            Le chemin absolu du fichier à ajouter
     */
    public void addToSelection(String fileToAdd);

    /**
     * Retire le fichier de la selection
     * 
     * @param fileToRemove
     *            Le chemin absolu du fichier à retirer
     */
    public void removeFromSelection(String fileToRemove);

    /**
     * Ajout un ensemble de chemins absolus à la selection
     * 
     * @param fileToAdd
     *            Les chemins absolu à ajouter
     */
    public void addToSelection(List<String> fileToAdd);

    /**
     * Retourne la selection sous forme de liste de chaine
     * 
     * @return La Liste de la selection sous forme de chaine
     */
    public List<String> getSelection();

    /**
     * Retourne vrai cas le fichier est déjà dans la selection
     * 
     * @param file
     *            Le chemin absolu vers le fichier à tester
     * @return Vrai cas le fichier est déjà dans la selection.
     */
    public boolean isSelected(String file);

    /**
     * Supprime tous les éléments de la selection
     */
    public void clearSelection();

    /**
     * Retourne la liste des fichiers recursivement à partir d'un dossier passé en paramètre.
     * 
     * @param racine
     *            Chemin absolu du dossier racine à partir duquel on veut lister les fichiers
     * @return La liste de tous les fichier contenu dans le dossier
     */
    public List<String> getListeTousLesFichiers(String racine);
}
