/*
 * Orders files so every directory comes before every non-directory, and sorts within each group by
 * case-sensitive name via String.compareTo; for example, folder "b" sorts before file "a".
 */
package com.dortezo.mym3ucreator.fileutils;

import java.io.File;
import java.util.Comparator;

public class FileComparator implements Comparator<File> {



	@Override
	public int compare(File lhs, File rhs) {
		int result;
		if(lhs.isDirectory()) {
			if(rhs.isDirectory()) {
				result = lhs.getName().compareTo(rhs.getName());
			} else {
				result = -1;
			}
		} else {
			if(rhs.isDirectory()) {
				result = 1;
			} else {
				result = lhs.getName().compareTo(rhs.getName());
			}
		}
		return result;
	}

}
