/*
 * Supplies an IServiceImport instance to callers through a single getter.
 */
package com.dortezo.mym3ucreator.services.importplaylist;

public interface ServiceImportLocator {

	IServiceImport getServiceImport();
}
