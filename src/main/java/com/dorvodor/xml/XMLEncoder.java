package com.dorvodor.xml;

import java.util.StringTokenizer;

/**
 * This class makes sure that the text input to be included in the XML doc is converted
 * correctly to it's XML Entity Reference & (&amp;), < (&lt;) etc.
  */

public class XMLEncoder {

  /**
   * This converts the string to using XML Entity Reference for &, < and >.
   *
   * @param orig the original string that has the non XML characters in it
   * @return an encoded version code for XML Entity References
   */

  public static String encode( String orig ) {

    if ( orig == null ) return null;

    StringBuffer buf = new StringBuffer();
    // Each delimiter comes back as a token of its own, so every character between them is kept as
    // it is. Quotes are not escaped, so the output fits element text but not attribute values.
    StringTokenizer st = new StringTokenizer( orig, "&<>", true );
    while ( st.hasMoreTokens() ) {
      String token = st.nextToken();
      if ( token.equals( "&" ) ) {
        buf.append( "&amp;" );
      } else if ( token.equals( "<" ) ) {
        buf.append( "&lt;" );
      } else if ( token.equals( ">" ) ) {
        buf.append( "&gt;" );
      } else {
        buf.append( token );
      }
    }
    return buf.toString();
  }


  /**
    * decode 
    * 
    * Decodes the XML entity refrences &amp;, &lt; and &gt;.
    * Ampersands that do not start one of these are kept as they are.
    * 
    * @param encodedString The text to be decoded.
    * @return The decoded String.
    *
    */
  public static String decode( String encodedString ) {

    if ( encodedString == null ) return null;

    // The encoded text and this buffer hold the same characters; substrings from either are the
    // same.
    StringBuffer encoded = new StringBuffer( encodedString );
    StringBuffer decoded = new StringBuffer();

    int length = encodedString.length();
    int offset = 0;

    while ( offset < length ) {

      /** First get the next ampersand  */

      int nextOffset = encodedString.indexOf( "&", offset );

      if ( nextOffset == -1 ) {
        /** This is the last little bit */
        decoded.append( encoded.substring( offset ) );
        break;
      }

      if ( nextOffset != offset ) {
        /**
          * The characters before the ampersand. Add them as-is.
          */
        decoded.append( encoded.substring( offset, nextOffset ) );
      }

      /**
        * Look for an entity reference
        */
      String nextChunk = encoded.substring( nextOffset );

      if ( nextChunk.startsWith( "&amp;" ) ) {
        /**
          * "&" = "&amp;"
          */
        decoded.append( "&" );
        // A skip of 5 is the length of "&amp;", and 4 below is the length of "&lt;" or "&gt;".
        // Example: "a&amp;b" resumes at index 6, on "b".
        nextOffset += 5;
      } else if ( nextChunk.startsWith( "&lt;" ) ) {
        /**
          * "<" = "&lt;"
          */
        decoded.append( "<" );
        nextOffset += 4;
      } else if ( nextChunk.startsWith( "&gt;" ) ) {
        /**
          * ">" = "&gt;"
          */
        decoded.append( ">" );
        nextOffset += 4;
      } else {
        /**
          * Not a known entity reference. Keep the ampersand as-is.
          */
        decoded.append( "&" );
        // An unknown "&" is copied on its own and scanning goes on right after it, so "&&lt;"
        // decodes to "&<".
        nextOffset += 1;
      }
      offset = nextOffset;
    }
    return decoded.toString();
  }

}
