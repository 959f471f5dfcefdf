/*
 * Accepts only regular files whose name ends in .b4j, with the extension compared without regard
 * to case.
 */
package com.ab.banano;

import java.io.File;
import java.io.FileFilter;

final class B4jFileFilter implements FileFilter  {
        @Override
	    public final boolean accept(File pathname) {
	        // The name is checked first, so a directory named like x.B4J still fails at the isFile
	        // test below.
	        if (!pathname.getName().toLowerCase().endsWith(".b4j")) {
	        	return false;
	        }
	        if (pathname.isFile()) {
	          return true;
	        }
	        return false;
	    }
	
}
