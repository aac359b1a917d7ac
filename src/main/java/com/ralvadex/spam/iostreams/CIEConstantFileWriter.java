package com.ralvadex.spam.iostreams;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a constant file in the form that {@link CIEConstantFileReader} reads: one zip entry per
 * constant, holding its class name and then one line per field that is not null.
 */
public class CIEConstantFileWriter
{
   private ZipOutputStream zip = null;

   public CIEConstantFileWriter ()
   {
   }

   /**
    * Creates (or replaces) a constant file on disk.
    *
    * @param file	the zip archive to write
    */
   public void openFile (File file) throws IOException
   {
      zip = new ZipOutputStream (new FileOutputStream (file));
   }

   /**
    * Writes one constant as a new entry. Its class needs a no-argument constructor, and its
    * instance fields may be strings, numbers, booleans, points, dates or arrays of numbers.
    *
    * @param constant	the object to store
    * @param name	the entry's name
    */
   public void writeObject (Object constant, String name) throws IOException
   {
      StringBuilder text = new StringBuilder (constant.getClass ().getName ()).append ('\n');
      try {
         for (Class c = constant.getClass (); null != c; c = c.getSuperclass ()) {
            Field[] fields = c.getDeclaredFields ();
            for (int i = 0; i < fields.length; i++) {
               if (Modifier.isStatic (fields[i].getModifiers ()))
                  continue;
               fields[i].setAccessible (true);
               Object value = fields[i].get (constant);
               if (null != value)
                  text.append (fields[i].getName ()).append (' ').append (format (value)).append ('\n');
            }
         }
      } catch (IllegalAccessException | RuntimeException e) {
         throw new IOException ("Cannot write " + name + ": " + e, e);
      }
      zip.putNextEntry (new ZipEntry (name));
      zip.write (text.toString ().getBytes (StandardCharsets.UTF_8));
      zip.closeEntry ();
   }

   /**
    * Finishes and closes the archive.
    */
   public void close () throws IOException
   {
      if (null != zip)
         zip.close ();
   }

   private static String format (Object value)
   {
      if (value instanceof Point2D)
         return ((Point2D)value).getX () + " " + ((Point2D)value).getY ();
      if (value instanceof Date)
         return String.valueOf (((Date)value).getTime ());
      if (!value.getClass ().isArray ())
         return String.valueOf (value);
      StringBuilder items = new StringBuilder ();
      for (int i = 0; i < Array.getLength (value); i++)
         items.append ((0 == i) ? "" : " ").append (Array.get (value, i));
      return items.toString ();
   }
}
