/*
 * Gives access to an export service; ServiceLocator returns its single shared instance.
 */
package com.dortezo.mym3ucreator.services.exportplaylist;

public interface ServiceExportLocator {
	IServiceExport getServiceExport();
}
