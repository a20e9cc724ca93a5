/*
 * Caches, on first query, whether two optional document library classes can be loaded, checking
 * each by class name.
 */
package com.rb.util.system;

public final class SystemConfig
{
   private static Boolean m_isAsposeWordAvailable;
   private static Boolean m_isAsposePDFFormAvailable;

   /**
    * Synchronized on the class, so each check runs at most once and its result then stays fixed
    * for the process.
    */
   public synchronized static boolean isAsposeWordAvailable()
   {
      if( m_isAsposeWordAvailable == null )
         m_isAsposeWordAvailable = isClassAvailable( "com.aspose.words.Document" );

      return m_isAsposeWordAvailable;
   }

   public synchronized static boolean isAsposePDFAvailable()
   {
      if( m_isAsposePDFFormAvailable == null )
         m_isAsposePDFFormAvailable = isClassAvailable( "com.aspose.pdf.facades.Form" );

      return m_isAsposePDFFormAvailable;
   }

   /**
    * Class.forName also initializes the class; a failed lookup gives FALSE.
    */
   public static Boolean isClassAvailable( String className )
   {
      try
      {
         Class.forName( className );
         return Boolean.TRUE;
      }
      catch( Exception ignore )
      {
         return Boolean.FALSE;
      }
   }
}
