/*
 * Packs a directory tree into a zip archive. The file-based zipDir opens the output and hands a
 * ZipOutputStream to the stream-based zipDir. That method recurses through subdirectories and
 * writes one entry per regular file, named by its path with the pRelativeTo prefix removed.
 */
package net.za.pwnconsulting.javaconfig.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{

    private static final int BUFFER_SIZE = 8192;

    public static void zipDir(File pDirectoryToZip, File pOutZipFile, File pRelativeTo) throws IOException
    {
        ZipOutputStream vZos = new ZipOutputStream(new FileOutputStream(pOutZipFile));
        try
        {
            zipDir(pDirectoryToZip, vZos, pRelativeTo);
        }
        finally
        {
            // Closing in finally writes the zip's central directory and releases the file even
            // when zipping fails partway.
            vZos.close();
        }
    }

    public static void zipDir(File pDirectoryToZip, ZipOutputStream pZos, File pRelativeTo) throws IOException
    {
        String[] vDirList = pDirectoryToZip.list();
        File vFile;
        FileInputStream vFis;
        byte[] vReadBuffer = new byte[BUFFER_SIZE];
        int vBytesIn = 0;

        for(int i=0;i<vDirList.length;i++)
        {
            vFile = new File(pDirectoryToZip, vDirList[i]);
            // Directories get no entry of their own, so an empty directory leaves nothing in the
            // archive.
            if (vFile.isDirectory())
            {
                zipDir(vFile, pZos, pRelativeTo);
            }
            else
            {
                // Strip the base directory so entries are stored with relative paths
                String vPath = vFile.getPath();
                if (pRelativeTo != null)
                {
                    // Pattern.quote makes the base path match literally; e.g. base "/tmp/out" and
                    // file "/tmp/out/a/b.txt" give "/a/b.txt", then "a/b.txt".
                    vPath = vPath.replaceFirst(Pattern.quote(pRelativeTo.getPath()), "");
                    if (vPath.startsWith("/"))
                        vPath = vPath.substring(1);
                }

                ZipEntry vEntry = new ZipEntry(vPath);
                // putNextEntry closes any previous entry, so no explicit closeEntry is needed
                // between files.
                pZos.putNextEntry(vEntry);

                vFis = new FileInputStream(vFile);
                try
                {
                    while ((vBytesIn = vFis.read(vReadBuffer)) != -1)
                    {
                        pZos.write(vReadBuffer, 0, vBytesIn);
                    }
                }
                finally
                {
                    vFis.close();
                }
            }
        }
    }

}
