/*
 * Unpacks a zip archive, split into numbered asset pieces, into a private working directory, and
 * skips the work when a marker file for the current asset version already exists.
 * installFromAssets takes the version from an asset name. If that version's marker is absent, it
 * wipes the directory, appends the pieces in index order into one zip, extracts it, deletes the
 * zip and writes the version marker and a completion marker. The order matters because the zip is
 * just the pieces' bytes joined end to end. chmod reaches the platform's permission setter by
 * reflection, and copy moves bytes between streams with an optional limit.
 */
package com.prirono.android.service;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the Prirono files shipped in assets/prirono into files/prirono, and does it at
 * most once per asset version.
 */
public class OctoInstaller {
	private static final String logTag = "OctoInstaller";
	private static final String PART_TAG = "part";

	static public void installFromAssets(Context ctx) throws IOException {
		File working = new File(ctx.getFilesDir(), "prirono");
		// The mkdir result is ignored, since an existing directory is fine, but chmod throws
		// IOException if the reflective call fails.
		working.mkdir();
		chmod(working, 448); // 0700
		
		final String version = retrieveVersionFromAssets(ctx);
		Log.d(logTag,"Prirono Version in assets:"+version);
		
		final File installedVersion = new File(working,"version"+version);
		if (installedVersion.exists()==false) 
		{
			Log.d(logTag,installedVersion.getName()+"does not exist, installing from assets");
			// Clearing the directory also removes any older version marker and any half-finished
			// output. The markers are written only after extraction succeeds, so an interrupted
			// install runs again on the next call.
			deleteDirectoryContents(working);

		    final File zipFile = new File(working, "octofiles.zip");
            assembleZipFile(ctx,working,zipFile);

			unzipFilesAndFolders(zipFile,working);
			
			zipFile.delete();
			installedVersion.createNewFile();
			new File(working, "AllFilesCopied").createNewFile();
		}		
	}

	private static String retrieveVersionFromAssets(Context ctx) throws IOException {
		String[] allFiles = ctx.getAssets().list("prirono");
		// If no asset name starts with the expected prefix, the version stays empty and the call
		// fails below; with several matches, the last one in listing order wins.
		String version="";
		Log.d(logTag, "Listing asset files:");
		for (String s : allFiles) {
			Log.d(logTag,"+"+s);
			if (s.startsWith("octofiles")) {
				// The version lies between the prefix and the character just before the part tag:
				// "octofiles12_part0" has the tag at index 12, so substring(9, 11) gives "12" and
				// the marker becomes "version12".
				version = s.substring("octofiles".length(),s.indexOf(PART_TAG)-1);
			}
		}
		if (version.length()==0) {
			throw new FileNotFoundException("Required asset files are missing");
		}
		return version;
	}

	private static void assembleZipFile(Context ctx, File working, final File zipFile) throws IOException {
		String[] allFiles = ctx.getAssets().list("prirono");
		String namePrefix = "part";
		for (String s : allFiles) {
			// Only names where the tag appears after index 0 set the prefix, for example
			// "octofiles12_part3" gives "octofiles12_part".
			int pos = s.indexOf(PART_TAG);
			if (pos > 0) {
				namePrefix = s.substring(0,pos+PART_TAG.length());
			}
		}
		int count=0;
		String name = namePrefix+count;
        List<String> al = Arrays.asList(allFiles);
        final HashSet<String> assets = new HashSet<String>(al);
		if (assets.isEmpty()) {
			throw new FileNotFoundException("Required asset files are missing");
		}			
		// Pieces are taken as prefix0, prefix1 and so on, and the first missing index ends the
		// sequence.
		while(assets.contains(name)) {
            appendFile(ctx,"prirono/"+name,zipFile);
			count++;
			name = namePrefix+count;
		}
	}

	/**
	 * Children are deleted before their parent because File.delete removes only empty directories;
	 * list() returns null for a non-directory or on an I/O error.
	 */
	static private void deleteDirectoryContents(File dir) {
		if (dir==null) return;
		String[] contents = dir.list();
		if (contents == null) return;
		for(int i=0;i<contents.length;i++) {
			File child = new File(dir,contents[i]);
			if (child.exists()) {
				if (child.isDirectory()) deleteDirectoryContents(child);
				child.delete();
			}
		}
	}
	static private void appendFile(Context ctx,String name, final File zipFile) throws IOException {
		// Append mode makes each piece extend the zip, so the file must start out absent, which
		// the earlier directory wipe ensures.
		FileOutputStream fos = new FileOutputStream(zipFile,true);
		InputStream is = null;
		try {
			is = ctx.getAssets().open(name);
		    copy(is, fos, 8192, -1);
		} finally {
			// The nested finally closes the asset stream even if closing the output throws.
			try {
				if (fos!=null) {
					fos.close();
				}
			} finally {
				if (is!=null) {
					is.close();
				}
			}
		}
	}

	static public void unzipFilesAndFolders(File srcZip,File dstDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(
        		new FileInputStream(srcZip));
        try {
        ZipEntry entry;
        dstDir.mkdirs();
        while ((entry = zis.getNextEntry()) != null) {
            // Entry names are resolved relative to dstDir.
            File f = new File(dstDir, entry.getName());
            // Only empty entries whose names end in "/" become directories. Each file is written
            // in full and then set to mode 0700.
            if (entry.getSize() == 0 && entry.getName().endsWith("/")) {
                f.mkdirs();
            } else {
            	// A file's parent directory must already exist, from an earlier directory entry or
            	// the mkdirs above, or opening it throws.
            	FileOutputStream fos = new FileOutputStream(f);
            	try {
                    // ZipInputStream reports end of stream at the end of the current entry, so one
                    // copy call writes exactly one entry.
                    copy(zis, fos, 8192, -1);
            	} finally {
                    fos.close();
            	}
                chmod(f, 448);
            }
        }
        } finally {
            zis.close();
        }
	}

	
	/**
	 * Returns the total byte count; a negative max_bytes means no limit. The check runs after each
	 * write, so with max 10000 and buffer 8192 the second full read brings r to 16384, writes it,
	 * and then throws.
	 */
	public static long copy(final InputStream input, final OutputStream output, final int buffer_size, final long max_bytes)
	    throws IOException
	  {
	    final byte[] buffer = new byte[buffer_size];
	    int n=0;
	    long r = 0;

	    while (-1!=(n=input.read(buffer, 0, buffer_size)))
	    {
	      output.write(buffer, 0, n);

	      r+=n;

	      if( max_bytes>=0 && r>max_bytes )
	        throw new IOException("Read too many bytes "+r+" allowed "+max_bytes );
	    }

	    return r;
	  }			

	
	/**
	 * Invokes setPermissions(path, mode, -1, -1) and returns its int result; any reflection or
	 * invocation failure becomes an IOException carrying only the original message.
	 */
	public static int chmod(File path, int mode) throws IOException {
	    try {
	        Class<?> fileUtils = Class.forName("android.os.FileUtils");
	        Method setPermissions =
	            fileUtils.getMethod("setPermissions",
	                String.class, int.class, int.class, int.class);
	        return (Integer) setPermissions.invoke(null,
	            path.getAbsolutePath(), Integer.valueOf(mode), -1, -1);
	    } catch (Exception e) {
	        throw new IOException(e.getMessage());
	    }
	}	
}
