/*
 * Writes M3U playlists off the UI thread. The three list methods copy or convert their input, sort
 * or shuffle it, and start one task: AsyncExport writes a java.io file, and AsyncExportDocument
 * writes to a DocumentFile through the content resolver. The tree method starts
 * AsyncGenerationSousListes instead, which walks a document tree, orders each folder's media
 * itself and writes one playlist per folder that holds media. Every task shows a wait dialog
 * before running, writes one entry per line with CRLF endings, and reports each playlist's outcome
 * by broadcasting the message action with a localized text and a message type.
 */
package com.dortezo.mym3ucreator.services.exportplaylist;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;
import com.dortezo.mym3ucreator.fileutils.FileFilterMusicFiles;
import com.dortezo.mym3ucreator.fragments.DialogAttenteGenerique;
import com.dortezo.mym3ucreator.services.OutilsFlux;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Holds no state of its own; each call builds a new task instance, because an AsyncTask can be
 * executed only once.
 */
public final class ServiceExport implements IServiceExport {


    @Override
    public void ecrirePlayListFromPaths(Activity activite, List<String> listeFichiers, boolean ordreAlphabetique, String destination) {

        // Working copy, so sorting or shuffling in place never reorders the caller's list.
        List<String> listExport = new ArrayList<>(listeFichiers.size());
        listExport.addAll(listeFichiers);

        // Natural String order is case-sensitive, so uppercase sorts first; for example,
        // "Zebra.mp3" comes before "apple.mp3".
        if (ordreAlphabetique) {
            // Tri alphabétique
            Collections.sort(listExport);
        } else {
            // Tri aléatoire
            Collections.shuffle(listExport);
        }

        String fichierPlaylist;

        // The suffix test ignores case: "/music/rock" becomes "/music/rock.m3u", while
        // "/music/Rock.M3U" is kept as given.
        if (destination.toLowerCase(Locale.getDefault()).endsWith(".m3u")) {
            fichierPlaylist = destination;
        } else {
            fichierPlaylist = destination + ".m3u";
        }

        // Lancer la tache qui va lister et ecrire la playlist
        new AsyncExport(activite, fichierPlaylist).execute(listExport);
    }

    /**
     * Orders entries the same way as the path overload, but adds no ".m3u" suffix, since the
     * DocumentFile's name is used as it is. dossierMusique is the prefix that is removed to make
     * entries relative.
     */
    @Override
    public void ecrirePlayListFromPaths(Activity activite, List<String> listeFichiers, boolean ordreAlphabetique, String dossierMusique, DocumentFile destination) {
        List<String> listExport = new ArrayList<>(listeFichiers.size());
        listExport.addAll(listeFichiers);

        if (ordreAlphabetique) {
            // Tri alphabétique
            Collections.sort(listExport);
        } else {
            // Tri aléatoire
            Collections.shuffle(listExport);
        }

        // Lancer la tache qui va lister et ecrire la playlist
        new AsyncExportDocument(activite, dossierMusique, destination).execute(listExport);
    }


    /**
     * Converts each File to its absolute path, so later prefix matching against the playlist
     * folder's absolute path is meaningful. It then follows the same sort, suffix and task steps
     * as the path overload.
     */
    @Override
    public void ecrirePlayListFromFiles(Activity activite, List<File> listeFichiers, boolean ordreAlphabetique, String destination) {
        // Convertir les fichiers passés en paramètres en une liste de chemin String
        List<String> liste = new ArrayList<>(listeFichiers.size());

        for (File file : listeFichiers) {
            liste.add(file.getAbsolutePath());
        }

        if (ordreAlphabetique) {
            // Tri alphabétique
            Collections.sort(liste);
        } else {
            // Tri aléatoire
            Collections.shuffle(liste);
        }

        String fichierPlaylist;

        if (destination.toLowerCase(Locale.getDefault()).endsWith(".m3u")) {
            fichierPlaylist = destination;
        } else {
            fichierPlaylist = destination + ".m3u";
        }

        // Lancer la tache qui va lister et écrire la playlist
        new AsyncExport(activite, fichierPlaylist).execute(liste);
    }



    /**
     * Ordering is applied per folder inside the task, because each folder's files are only known
     * during the tree walk.
     */
    @Override
    public void ecrireSousListes(Activity activite, boolean ordreAlphabetique, Uri rootUri) {
        // Lancer la tache qui va generer les sous listes
        new AsyncGenerationSousListes(activite, ordreAlphabetique).execute(rootUri);
    }


    /** Tache asynchrone. */
    private class AsyncExport extends AsyncTask<List<String>, Integer, Void> {



        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        public DialogAttenteGenerique dialog;
        private final Activity mActivity;
        private final String mDestination;
        /**
         * Kept as fields so that onPreExecute can reset them and the finally block can close
         * whichever of them were opened.
         */
        private FileOutputStream fos;
        private OutputStreamWriter osw;
        /**
         * Set to true before the work starts and cleared only after every entry is written, so any
         * IOException leaves it true and the error message is broadcast.
         */
        private boolean erreurs;

        /**
         * dest already carries the ".m3u" suffix, added by the public methods.
         */
        private AsyncExport(Activity activity, String dest) {
            mActivity = activity;
            mDestination = dest;
        }

        @Override
        protected void onPreExecute() {
            // Creation de la boite de dialogue
            dialog = new DialogAttenteGenerique(mActivity, mActivity.getString(R.string.exporting));


            // Affichage de la boite de dialogue d'attente
            dialog.show();
            fos = null;
            osw = null;
            erreurs = true;
        }

        @Override
        protected Void doInBackground(List<String>... params) {
            // Storage state is only printed to standard output and is not used further.
            String externalStorageState = Environment.getExternalStorageState();
            System.out.println(externalStorageState);
            // The per-path overload of getExternalStorageState exists only from Lollipop onward,
            // hence the version check.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                System.out.println(Environment.getExternalStorageState(new File(mDestination)));

            }
            // recuperer les fichiers de la playlist
            List<String> listeFichiers = params[0];
            // Requires a destination that has a parent folder, because getParentFile returns null
            // for a bare name.
            File dest = new File(mDestination);
            // For "/music/rock.m3u" the prefix is "/music/". The trailing slash keeps
            // "/musicbox/a.mp3" from matching and leaves no leading slash on relative entries.
            String cheminParent = dest.getParentFile().getAbsolutePath() + "/";

            try {
                // createNewFile does nothing when the file exists, and FileOutputStream then
                // truncates it, so an existing playlist is overwritten.
                dest.createNewFile();
                fos = new FileOutputStream(dest);
                // Without a charset argument, the writer encodes with the platform default.
                osw = new OutputStreamWriter(fos);

                for (String string : listeFichiers) {
                    // Entries outside the playlist's folder keep their absolute path; inside it,
                    // entries not longer than the prefix are skipped.
                    if (!string.startsWith(cheminParent)) {
                        osw.write(string + "\r\n");
                    } else if (cheminParent.length() < string.length()) {
                        // With prefix "/music/", the entry "/music/rock/a.mp3" is written as
                        // "rock/a.mp3".
                        String fichier = string.substring(cheminParent.length()) + "\r\n";
                        osw.write(fichier);
                    }
                }
                erreurs = false;
            } catch (IOException exception) {
                Log.e("MyMusicPlaylistCreator", exception.getMessage());
            } finally {
                // Fermer les flux
                OutilsFlux.fermerFlux(osw);
                // Closing the writer first flushes its buffered text and closes fos. Closing fos
                // again has no effect and still covers the case where the writer was never
                // created.
                OutilsFlux.fermerFlux(fos);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Fermeture du dialog
            if (dialog != null) {
                dialog.dismiss();
            }

            // Both branches broadcast the same action, and receivers tell the outcome apart by
            // CLE_TYPE_MESSAGE. The success text is formatted with the destination path.
            if (erreurs) {
                Log.i("MyMusicPlaylistCreator", "Export Termine avec des erreurs " + mDestination);
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_erreurs));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_ERREUR);
                mActivity.sendBroadcast(intent);
            } else {
                Log.i("MyMusicPlaylistCreator", "Export Termine " + mDestination);
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_ok, mDestination));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_INFO);
                mActivity.sendBroadcast(intent);
            }
        }
    }




    /** Tache asynchrone. */
    private class AsyncExportDocument extends AsyncTask<List<String>, Integer, Void> {



        public DialogAttenteGenerique dialog;
        private final Activity mActivity;
        private final DocumentFile mDestination;
        /**
         * Prefix that always ends with a slash, unless it is empty.
         */
        private final String mDossierMusique;
        private boolean erreurs;

        private AsyncExportDocument(Activity activity, String dossierMusique, DocumentFile dest) {
            mActivity = activity;
            mDestination = dest;
            // "/music" becomes "/music/". An empty prefix stays empty, so every entry matches it
            // and substring(0) writes each path unchanged.
            if(!dossierMusique.endsWith("/") && !dossierMusique.isEmpty()){
                mDossierMusique = dossierMusique + "/";
            } else {
                mDossierMusique = dossierMusique;
            }
        }

        @Override
        protected void onPreExecute() {
            // Creation de la boite de dialogue
            dialog = new DialogAttenteGenerique(mActivity, mActivity.getString(R.string.exporting));


            // Affichage de la boite de dialogue d'attente
            dialog.show();
            // Same rule as in AsyncExport: only a complete write clears it.
            erreurs = true;
        }

        @Override
        protected Void doInBackground(List<String>... params) {

            // recuperer les fichiers de la playlist
            List<String> listeFichiers = params[0];
            OutputStream out = null;

            try {
                // The stream is opened through the content resolver because a document URI has no
                // file path. Entries are encoded with getBytes, which uses the platform default
                // charset.
                out = mActivity.getContentResolver().openOutputStream(mDestination.getUri());

                for (String string : listeFichiers) {
                    // On ecrit tous les chemins de la playlist, en absolu hors du dossier musique
                    if (!string.startsWith(mDossierMusique)) {
                        out.write((string + "\r\n").getBytes());
                    } else if (mDossierMusique.length() < string.length()) {
                        String line = string.substring(mDossierMusique.length()) + "\r\n";
                        out.write(line.getBytes());
                    }
                }
                erreurs = false;
            } catch (IOException exception) {
                Log.e("MyMusicPlaylistCreator", exception.getMessage());
            } finally {
                // Fermer les flux
                if(out != null){
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Fermeture du dialog
            if (dialog != null) {
                dialog.dismiss();
            }

            if (erreurs) {
                Log.i("MyMusicPlaylistCreator", "Export Termine avec des erreurs " + mDestination.getUri());
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_erreurs));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_ERREUR);
                mActivity.sendBroadcast(intent);
            } else {
                Log.i("MyMusicPlaylistCreator", "Export Termine " + mDestination.getUri());
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                // The success text names the document by its display name, while the log line
                // shows its URI.
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_ok, mDestination.getName()));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_INFO);
                mActivity.sendBroadcast(intent);
            }
        }
    }
    /**
     * deleteDocument first appeared in KitKat. TargetApi only silences lint and does not guard the
     * call at runtime. Resultat is the progress type that carries each finished playlist to the UI
     * thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private class AsyncGenerationSousListes extends AsyncTask<android.net.Uri, Resultat, Void> {

        public DialogAttenteGenerique dialog;
        private final Activity mActivity;
        private final boolean ordreAlphabetique;
        private boolean erreurs;

        public AsyncGenerationSousListes(Activity activity, boolean ordreAlphabetique) {
            mActivity = activity;
            this.ordreAlphabetique = ordreAlphabetique;
        }

        @Override
        protected void onPreExecute() {
            // Creation de la boite de dialogue
            dialog = new DialogAttenteGenerique(mActivity, mActivity.getString(R.string.exporting));
            // Affichage de la boite de dialogue d'attente
            dialog.show();
            erreurs = true;
        }

        @Override
        protected Void doInBackground(Uri... params) {

            // Breadth-first walk: folders are taken from the front and subfolders are appended to
            // the back, so a parent's playlist is written before its children's.
            LinkedList<DocumentFile> listeDossiersATraiter = new LinkedList<>();

            // fromTreeUri expects a tree URI, such as one returned by ACTION_OPEN_DOCUMENT_TREE;
            // params[0] is the only URI used.
            DocumentFile rootDossier = DocumentFile.fromTreeUri(mActivity, params[0]);

            listeDossiersATraiter.add(rootDossier);

            DocumentFile documentFile;

            // Only the name-based extension tests are used, because accept() takes a java.io.File
            // and cannot handle a DocumentFile.
            FileFilterMusicFiles fileFilterMusicFiles = new FileFilterMusicFiles();

            while (!listeDossiersATraiter.isEmpty()) {
                documentFile = listeDossiersATraiter.removeFirst();
                DocumentFile[] documentFiles = documentFile.listFiles();

                // Per-folder state: the playlist already named after the folder, if present, and
                // the names of the folder's media files.
                DocumentFile playlistExistante = null;
                // Stores bare file names, not paths, so each playlist's entries are relative to
                // its own folder.
                List<String> listeFichiers = new ArrayList<>();
                for (DocumentFile doc : documentFiles) {
                    if (doc.isDirectory()) {
                        // C'est un dossier ajouter à la liste de ceux à traiter
                        listeDossiersATraiter.addLast(doc);
                    } else {
                        // Le filtre attend un nom en minuscules.
                        String nomMinuscules = doc.getName().toLowerCase(Locale.getDefault());
                        // Anything that is neither music nor video is ignored, except a file named
                        // after the folder plus ".m3u" in any case; for example, in folder "Rock",
                        // "rock.M3U" is remembered.
                        if (!fileFilterMusicFiles.isMusic(nomMinuscules) && !fileFilterMusicFiles.isVideo(nomMinuscules)) {
                            // Ce n'est ni un fichier musique ni une video
                            if (doc.getName().equalsIgnoreCase(doc.getParentFile().getName() + ".m3u")) {
                                // Ca a le nom du dossier parent, donc elle va être écrasée
                                playlistExistante = doc;
                            }
                        } else {
                            // C'est un fichier musique ou video
                            listeFichiers.add(doc.getName());
                        }
                    }
                }

                // A folder without media gets no playlist, and any same-named playlist in it is
                // left in place.
                if (!listeFichiers.isEmpty()) {
                    // Suppression de la playlist existante s'il y en a une
                    if (playlistExistante != null) {
                        try {
                            // Deleting first frees the name for the file created below. A
                            // FileNotFoundException leaves doInBackground and stops the walk for
                            // all remaining folders.
                            DocumentsContract.deleteDocument(mActivity.getContentResolver(), playlistExistante.getUri());
                        } catch (FileNotFoundException exception) {
                            // Propager l'exception telle quelle sans la declarer
                            throw relancer(exception);
                        }
                    }

                    // ecriture de la playlist
                    if (ordreAlphabetique) {
                        // Tri alphabétique
                        Collections.sort(listeFichiers);
                    } else {
                        // Tri aléatoire
                        Collections.shuffle(listeFichiers);
                    }
                    // Uses an empty MIME type and names the file after its folder, so folder
                    // "Rock" gets "Rock.m3u".
                    DocumentFile newFile = documentFile.createFile("", documentFile.getName() + ".m3u");

                    OutputStream out = null;
                    try {
                        out = mActivity.getContentResolver().openOutputStream(newFile.getUri());
                        // A null stream skips writing and leaves erreurs true, so this folder is
                        // reported with the error message.
                        if(out != null) {
                            for (String string : listeFichiers) {
                                out.write((string + "\r\n").getBytes());
                            }
                            erreurs = false;
                        }
                    } catch (IOException exception) {
                        Log.e("MyMusicPlaylistCreator", exception.getMessage());
                    } finally {
                        // Fermer les flux
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // publishProgress hands the result to onProgressUpdate on the UI thread, so
                    // each folder's outcome is broadcast while the walk continues.
                    publishProgress(new Resultat(newFile, erreurs));

                    // Reset for the next folder, so one folder's success never carries over to
                    // another.
                    erreurs = true;
                }


            }
            return null;
        }

        /**
         * Only dismisses the dialog; messages were already sent per playlist, so a tree with no
         * media sends none.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            // Fermeture du dialog
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        /**
         * Runs on the UI thread once per publishProgress call; each call passes exactly one
         * Resultat, so values[0] is the only element.
         */
        @Override
        protected void onProgressUpdate(Resultat... values) {
            Resultat resultat = values[0];
            DocumentFile documentFile = resultat.playlist;

            if (resultat.erreurs) {
                Log.i("MyMusicPlaylistCreator", "Export Termine avec des erreurs " + documentFile.getUri());
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_erreurs));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_ERREUR);
                mActivity.sendBroadcast(intent);
            } else {
                Log.i("MyMusicPlaylistCreator", "Export Termine " + documentFile.getUri());
                Intent intent = new Intent("com.dortezo.mym3ucreator.action.message");
                intent.putExtra("CLE_MESSAGE", mActivity.getString(R.string.export_ok, documentFile.getName()));
                intent.putExtra("CLE_TYPE_MESSAGE", Constantes.Intents.TYPE_MESSAGE_INFO);
                mActivity.sendBroadcast(intent);
            }
        }

        /**
         * The cast to T is erased and T is inferred as RuntimeException at the call site, so the
         * checked exception is thrown unchanged without being declared. The RuntimeException
         * return type is never produced and only lets callers write throw relancer(e).
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException relancer(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    /**
     * Pairs a written playlist with its error flag. The boolean is copied at publish time, so
     * resetting erreurs afterwards never changes a report already queued.
     */
    private class Resultat {
        private DocumentFile playlist;
        private boolean erreurs;

        public Resultat(DocumentFile playlist, boolean erreurs) {
            this.playlist = playlist;
            this.erreurs = erreurs;
        }
    }
}
