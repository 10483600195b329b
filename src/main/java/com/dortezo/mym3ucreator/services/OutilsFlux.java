/*
 * Static helper that closes a stream, does nothing for null, and logs any IOException from close
 * instead of propagating it. The private constructor prevents instances.
 */
package com.dortezo.mym3ucreator.services;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

/**
 * Classe utilitaire pour les flux.
 */
public final class OutilsFlux {

	private OutilsFlux() {
	}

	public static void fermerFlux(Closeable flux) {
		// Fermer le flux
		if (flux != null) {
			try {
				flux.close();
			} catch (IOException exception) {
				Log.e("MyMusicPlaylistCreator", exception.getMessage());
			}
		}
	}
}
