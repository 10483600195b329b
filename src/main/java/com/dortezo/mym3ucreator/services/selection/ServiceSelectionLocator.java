/*
 * Supplies an IServiceSelection instance to callers through a single getter.
 */
package com.dortezo.mym3ucreator.services.selection;

public interface ServiceSelectionLocator {

	IServiceSelection getServiceSelection();
}
