package com.ralvadex.spam.iostreams;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;
import java.util.zip.ZipInputStream;

/**
 * Reads a constant file: a zip archive with one constant per entry. An entry is plain text; its
 * first line names the constant's class, and each further line holds one field as
 * "fieldName value". Numbers in an array field are separated by blanks, a point is "x y", a
 * date is milliseconds since 1970, and a string is the rest of the line. Fields that are not
 * listed keep the value the class's no-argument constructor gives them.
 *
 * @see CIEConstantFileWriter
 */
public class CIEConstantFileReader
{
   private ZipInputStream zip = null;

   /** The text of each entry, in archive order. */
   private Vector entries = new Vector ();

   public CIEConstantFileReader ()
   {
   }

   /**
    * Opens a constant file on disk.
    *
    * @param file	the zip archive to read
    */
   public void openFile (File file) throws IOException
   {
      openStream (new ZipInputStream (new FileInputStream (file)));
   }

   /**
    * Reads every entry of an archive.
    *
    * @param stream	the zip archive to read
    */
   public void openStream (ZipInputStream stream) throws IOException
   {
      zip = stream;
      entries.clear ();
      while (null != zip.getNextEntry ())
         entries.add (new String (zip.readAllBytes (), StandardCharsets.UTF_8));
   }

   /**
    * @return the number of constants in the opened archive
    */
   public int getNumberOfConstants ()
   {
      return entries.size ();
   }

   /**
    * Builds the constant held by an entry.
    *
    * @param index	the entry's position in the archive
    * @return the constant, an instance of the class the entry names
    */
   public Object readConstant (int index) throws IOException
   {
      BufferedReader lines = new BufferedReader (new StringReader ((String)entries.get (index)));
      String line = lines.readLine ();
      try {
         Constructor constructor = Class.forName (line.trim ()).getDeclaredConstructor ();
         constructor.setAccessible (true);
         Object constant = constructor.newInstance ();
         while (null != (line = lines.readLine ())) {
            if (line.trim ().isEmpty ())
               continue;
            int blank = line.indexOf (' ');
            String name = (blank < 0) ? line : line.substring (0, blank);
            Field field = findField (constant.getClass (), name);
            field.setAccessible (true);
            field.set (constant, parse (field.getType (), (blank < 0) ? "" : line.substring (blank + 1)));
         }
         return constant;
      } catch (ReflectiveOperationException | RuntimeException e) {
         throw new IOException ("Bad constant in entry " + index + " at \"" + line + "\": " + e, e);
      }
   }

   /**
    * Closes the archive.
    */
   public void close () throws IOException
   {
      if (null != zip)
         zip.close ();
   }

   private static Field findField (Class type, String name) throws NoSuchFieldException
   {
      for (Class c = type; null != c; c = c.getSuperclass ()) {
         try {
            return c.getDeclaredField (name);
         } catch (NoSuchFieldException nsfe) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException (type.getName () + "." + name);
   }

   private static Object parse (Class type, String text)
   {
      if (String.class == type)
         return text;
      String[] items = text.trim ().isEmpty () ? new String[0] : text.trim ().split ("\\s+");
      if (type.isArray ()) {
         Object array = Array.newInstance (type.getComponentType (), items.length);
         for (int i = 0; i < items.length; i++)
            Array.set (array, i, parse (type.getComponentType (), items[i]));
         return array;
      }
      if (Point2D.class == type)
         return new Point2D.Double (Double.parseDouble (items[0]), Double.parseDouble (items[1]));
      if (Date.class == type)
         return new Date (Long.parseLong (items[0]));
      if (double.class == type)
         return Double.valueOf (items[0]);
      if (float.class == type)
         return Float.valueOf (items[0]);
      if (int.class == type)
         return Integer.valueOf (items[0]);
      if (long.class == type)
         return Long.valueOf (items[0]);
      if (boolean.class == type)
         return Boolean.valueOf (items[0]);
      throw new IllegalArgumentException ("unsupported field type " + type.getName ());
   }
}
