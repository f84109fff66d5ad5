package libs.epixx.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// File, download and zip helpers. Paths are relative to the current folder.
public class FileManager
{
  // Bytes received by the running or last download, counted from 0 at each call.
  public static volatile long bytesDownloaded;
  
  // Uncompressed bytes written by the running or last extraction, counted from 0 at each call.
  public static volatile long bytesExtracted;
  
  // Returns true if the file or directory exists.
  public static boolean fileExists(String path)
  {
    return new File(path).exists();
  }
  
  // Creates a directory with its missing parents. Returns true on success.
  public static boolean createDirectory(String path)
  {
    return new File(path).mkdirs();
  }
  
  // Returns the size of a file in bytes, or 0 if there is no such file.
  public static long getFileSize(String path)
  {
    return new File(path).length();
  }
  
  // Deletes a file or an empty directory. Returns true on success.
  public static boolean deleteFile(String path)
  {
    return new File(path).delete();
  }
  
  // Deletes a directory. If recursive is set, all it holds is deleted first. Returns true on success.
  public static boolean deleteDirectory(String path, boolean recursive)
  {
    File[] files = new File(path).listFiles();
    if (recursive && files != null)
    {
      for(File file : files)
        deleteDirectory(file.getPath(), true);
    }
    return deleteFile(path);
  }
  
  // Reads a text file. Returns null if it can't be read.
  public static String readFile(String path)
  {
    try
    {
      return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  // Writes the text to a file, replacing what it held. Returns true on success.
  public static boolean writeFile(String path, String text)
  {
    try
    {
      Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  // Reads the text at a URL. Returns null if it can't be read.
  public static String readFileFromURL(String url)
  {
    try (InputStream in = new URL(url).openStream())
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      return null;
    }
  }
  
  // Downloads a URL into a file, counting the bytes received in bytesDownloaded. A file already there is replaced only if replace is set. Returns false if the download fails.
  public static boolean downloadFile(String url, String path, boolean replace)
  {
    bytesDownloaded = 0;
    if (!replace && fileExists(path))
      return false;
    try (InputStream in = new URL(url).openStream())
    {
      copy(in, path, true);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  // Extracts every entry of a zip file, with its folders, into a folder, counting the uncompressed bytes in bytesExtracted. Returns false if the zip can't be read or extracted.
  public static boolean extractZip(String zip, String folder)
  {
    bytesExtracted = 0;
    try (ZipFile file = new ZipFile(zip))
    {
      createDirectory(folder);
      for(ZipEntry entry : Collections.list(file.entries()))
      {
        // Create the entry's folders, then write its content.
        File target = new File(folder, entry.getName());
        if (entry.isDirectory())
          target.mkdirs();
        else
        {
          target.getParentFile().mkdirs();
          try (InputStream in = file.getInputStream(entry))
          {
            copy(in, target.getPath(), false);
          }
        }
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }
  
  // Copies a stream into a file, adding the bytes to bytesDownloaded when downloading, otherwise to bytesExtracted.
  private static void copy(InputStream in, String path, boolean download) throws IOException
  {
    try (OutputStream out = new FileOutputStream(path))
    {
      byte[] buffer = new byte[8192];
      for(int count = in.read(buffer); count >= 0; count = in.read(buffer))
      {
        out.write(buffer, 0, count);
        if (download)
          bytesDownloaded += count;
        else
          bytesExtracted += count;
      }
    }
  }
}
