package com.dortezo.mym3ucreator;

import android.os.Environment;

/**
 * Class contenant les constantes de l'application.
 */
public abstract class Constantes {

    public final static String TAG_APPLI = "MyMusicPlaylistCreator";

    /**
     * Classe contenant les constantes relatives aux intents.
     */
    public abstract class Intents {
        /**
         * Type d'intent passant un message de mise à jour de la liste de fichiers importés.
         */
        public final static String ACTION_IMPORT_UPDATED = "com.dortezo.mym3ucreator.action.import";
        /**
         * Type d'intent contenant un message à afficher à l'utilisateur.
         */
        public final static String ACTION_MESSAGE = "com.dortezo.mym3ucreator.action.message";

        /**
         * Clé de l'extra contenant le message.
         */
        public final static String CLE_MESSAGE = "CLE_MESSAGE";
        /**
         * Clé de l'extra contenant le type du message à afficher.
         */
        public final static String CLE_TYPE_MESSAGE = "CLE_TYPE_MESSAGE";

        /**
         * Type de message du CLE_TYPE_MESSAGE affichant une information.
         */
        public static final int TYPE_MESSAGE_INFO = 1;

        /**
         * Type de message du CLE_TYPE_MESSAGE affichant une erreur.
         */
        public static final int TYPE_MESSAGE_ERREUR = 2;
    }

    /**
     * Pairs a preference key with the value to use when the key is absent from the preferences
     * file; both fields are set once by the package-private constructor.
     */
    public static class PreferenceEntry<Key, T> {
        public final Key key;
        public final T defaultValue;

        PreferenceEntry(Key key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
        }
    }

    /**
     * Classe contenant les constantes relatives aux préférences.
     */
    public abstract static class Prefs {

        /**
         * Nom du fichier des préférences.
         */
        public static final String NOM = "prefs";
        /**
         * Clé de la préférence contenant le chemin du dossier musique sous la forme String.
         * Valeur par défaut : le dossier public des téléchargements.
         */
        public static final PreferenceEntry<String, String> DOSSIER_MUSIQUE = new PreferenceEntry<>(
                "CHEMIN_DOSSIER_MUSIQUE", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        /**
         * Clé de la préférence contenant l'URI du dossier musique sous la forme String.
         * Valeur par défaut : "".
         */
        public static final PreferenceEntry<String, String> URI_DOSSIER_MUSIQUE = new PreferenceEntry<>(
                "URI_DOSSIER_MUSIQUE", "");

        /**
         * Key of the name of the last playlist, stored as a String. Default value: "".
         */
        public static final PreferenceEntry<String, String> NOM_DERNIERE_PLAYLIST = new PreferenceEntry<>(
                "NOM_DERNIERE_PLAYLIST", "");
    }
}
