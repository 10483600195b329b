package com.dortezo.mym3ucreator.services;

/**
 * Notifie un conteneur d'activités qu'il possède un ServiceLocator.
 *
 */
public interface ServiceLocatorContainer {
	/**
	 * Activities implementing this expose the locator from which fragments obtain the services.
	 */
	ServiceLocator getServiceLocator();
}
