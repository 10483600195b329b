package com.dortezo.mym3ucreator.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;



import com.dortezo.mym3ucreator.Constantes;
import com.dortezo.mym3ucreator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void demarrage() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Constantes.Prefs.NOM, Context.MODE_PRIVATE).edit()
                .putString(Constantes.Prefs.NOM_DERNIERE_PLAYLIST.key, "Soirée").apply();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getString(R.string.pas_de_fichiers_selectionnes),
                ((TextView) activity.findViewById(R.id.tv_nombre_fichiers)).getText().toString());
        assertEquals("Soirée", ((EditText) activity.findViewById(R.id.edit_nom_playlist)).getText().toString());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                ((Button) activity.findViewById(R.id.btn_chemin_playlist)).getText().toString());
    }
}
