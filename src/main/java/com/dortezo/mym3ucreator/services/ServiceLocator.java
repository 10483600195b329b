/*
 * Creates one instance each of the selection, import and export services when the locator is
 * built, and returns that same instance on every getter call. A single object thereby fulfils all
 * three locator interfaces.
 */
package com.dortezo.mym3ucreator.services;

import com.dortezo.mym3ucreator.services.exportplaylist.IServiceExport;
import com.dortezo.mym3ucreator.services.exportplaylist.ServiceExport;
import com.dortezo.mym3ucreator.services.exportplaylist.ServiceExportLocator;
import com.dortezo.mym3ucreator.services.importplaylist.IServiceImport;
import com.dortezo.mym3ucreator.services.importplaylist.ServiceImport;
import com.dortezo.mym3ucreator.services.importplaylist.ServiceImportLocator;
import com.dortezo.mym3ucreator.services.selection.IServiceSelection;
import com.dortezo.mym3ucreator.services.selection.ServiceSelection;
import com.dortezo.mym3ucreator.services.selection.ServiceSelectionLocator;

/**
 * Service Locator simpliste pour un jeu d'instances.
 *
 */
public class ServiceLocator implements ServiceSelectionLocator, ServiceImportLocator, ServiceExportLocator {

	private final IServiceSelection mServiceSelection = new ServiceSelection();
	/**
	 * The import service receives this locator while fields are still being initialized, in
	 * textual order. The selection service is already assigned at that point, but the export
	 * service is still null.
	 */
	private final IServiceImport mServiceImport = new ServiceImport(this);
	private final IServiceExport mServiceExport = new ServiceExport();

	@Override
	public IServiceExport getServiceExport() {
		return mServiceExport;
	}

	@Override
	public IServiceImport getServiceImport() {
		return mServiceImport;
	}

	@Override
	public IServiceSelection getServiceSelection() {
		return mServiceSelection;
	}

}
