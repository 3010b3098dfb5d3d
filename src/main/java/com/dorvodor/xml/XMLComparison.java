package com.dorvodor.xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;

/**
 *
 * This class will compare 2 XML Objects. It also has a command main to use
 * if you run XMLComparison java className file1 file2
 *
 */

public class XMLComparison {

    protected XMLObject xmlObjectA;
    protected XMLObject xmlObjectB;
    /**
     * This stays null until compare() runs; calling hasDifferences before then throws a
     * NullPointerException.
     */
    protected Boolean different;
    /**
     * Every check appends to this buffer, so calling compare() twice on one object repeats the
     * listing.
     */
    protected StringBuffer message;

    private static final String LINESEP
      = System.getProperty( "line.separator" );

    /**
     * This constructor assumes that there is only one way we care about comparing.
     * @param a this is the first XMLObject
     * @param b this is the second XMLObject
     */
    public XMLComparison( XMLObject a, XMLObject b ) {
        xmlObjectA = a;
        xmlObjectB = b;
        message = new StringBuffer();
    }

    /**
     * Returns the differences between 2 Files as a string. This is what
     * the command line program uses:
     *
     * java XMLComparison file1 file2
     *
     * @param fileA this is the first file to compare
     * @param fileB this is the second file to compare
     * @returns null if no difference , string description of the differences
     *          if there are some.
     * @throws IOException if the file cannot be read
     */
    public static String getDifferences( File fileA, File fileB )
       throws IOException {

        String stringA = readFile( fileA );
        String stringB = readFile( fileB );

        XMLObject xmlA = new XMLObject( stringA );
        XMLObject xmlB = new XMLObject( stringB );

        XMLComparison cmp = new XMLComparison( xmlA, xmlB );

        // A parse failure is returned as a stack-trace string, so callers cannot tell it apart
        // from a list of differences by type.
        try {
            cmp.compare();
        } catch ( JDOMException e ) {
            StringWriter sw = new StringWriter();
            e.printStackTrace( new PrintWriter( sw ) );
            return sw.toString();
        }

        if ( cmp.hasDifferences() ) {
            return cmp.getDifferences();
        } else {
            return null;
        }
    }


    /**
     * This compares the XML.
     */
    public void compare()
      throws JDOMException {
        Element rootA = xmlObjectA.toElement();
        if ( rootA == null ) {
            // This may throw null if the object kept no exception, for example after an
            // IOException while reading.
            throw xmlObjectA.getJDOMException();
        }

        Element rootB = xmlObjectB.toElement();
        if ( rootB == null ) {
            throw xmlObjectB.getJDOMException();
        }

        // The elements are compared in a fixed order: name, namespace, attributes, text, then
        // children. The first failure stops the comparison for that element, so a name mismatch
        // hides any differences further down.
        different = new Boolean( ! sameElements( rootA, rootB ) );
    }


    /**
     * @return True if differences were found.
     */
    public boolean hasDifferences() {
        return different.booleanValue();
    }


    /**
     * @return A human-readable listing of the differences.
     */
    public String getDifferences() {
        return message.toString();
    }


    /**
     *
     * Checks to see if 2 Elements are the same, that is recursively compares
     * all of their members
     * @param a element 1
     * @param b element 2
     * @return false if not the same, true if they are
     *
     */
    protected boolean sameElements( Element a, Element b ) {

        // Check whether the elements exist

        if ( a == null && b == null ) return true;

        if ( a == null && b != null ) {
            message.append(
              "Element added:" + LINESEP
            );
            message.append(
              "> " + b.getQualifiedName()
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        if ( a != null && b == null ) {
            message.append(
              "Element missing:" + LINESEP
            );
            message.append(
              "< " + a.getQualifiedName()
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        // Check the element names

        if ( ! sameNames( a, b ) ) return false;

        // Check the namespaces

        if ( ! sameNamespaces( a, b ) ) return false;

        // Check the attributes

        if ( ! sameAttributes( a, b ) ) return false;

        // Check the content

        if ( ! sameContent( a, b ) ) return false;

        // Check the children elements

        if ( ! sameChildren( a, b ) ) return false;

        return true;
    }


    /**
     *
     * Checks to see if 2 Elements have the same name.
     *
     * @param elementA element 1
     * @param elementB element 2
     * @return true if they they have the same name false if not
     *
     */
    protected boolean sameNames( Element elementA, Element elementB ) {
        String a = elementA.getName();
        String b = elementB.getName();
        if ( ! a.equals( b ) ) {
            message.append(
              "Different element names:" + LINESEP
            );
            message.append( "< " + a + LINESEP );
            message.append( "--" + LINESEP );
            message.append( "> " + b + LINESEP );
            message.append( LINESEP );
            return false;
        }
        return true;
    }


    /**
     *
     * Checks to see if 2 elements has the same namespace
     * @param elementA Element 1
     * @param elementB Element 2
     * @return True if they have the same namespace False if not
     *
     */
    protected boolean sameNamespaces(
      Element elementA, Element elementB
    ) {
        Namespace a = elementA.getNamespace();
        Namespace b = elementB.getNamespace();

        // Check for missing or added namespaces

        if ( a == null && b == null ) return true;

        if ( a == null && b != null ) {
            message.append(
              "Namespace added to " + elementB.getName()
              + ":" + LINESEP
            );
            message.append(
              "> " + toString(b)
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        if ( a != null && b == null ) {
            message.append(
              "Namespace missing from " + elementB.getName()
              + ":" + LINESEP
            );
            // This line prints b, which is null at this point; string concatenation turns it into
            // the text "null".
            message.append(
              "< " + toString(b)
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        // Check for namespace equality

        if ( ! a.equals( b ) ) {
            message.append(
              "Different namespace in " + elementB.getName()
              + ":" + LINESEP
            );
            message.append(
              "< " + toString(a)
              + LINESEP
            );
            message.append( "--" + LINESEP );
            message.append(
              "> " + toString(b)
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        return true;
    }


    /**
     * Creates a string for the namespace.
     * @param ns namespace
     * @return a string for this namespace.
     */
    protected String toString( Namespace ns ) {
        // A namespace without prefix and URI shows as "[none]"; a default namespace shows its URI.
        if ( ns.getPrefix().equals( "" ) ) {
            return ns.getURI().equals( "" ) ? "[none]" : "xmlns=\"" + ns.getURI() + "\"";
        } else {
            return "xmlns:" + ns.getPrefix()
              + "=\"" + ns.getURI() + "\"";
        }
    }


    /**
     *
     * Checks to see if 2 Elements have the same attribute.
     *
     * @param elementA Element 1
     * @param elementB Element 2
     * @return True if they have the same attributes, false if not
     *
     */
    protected boolean sameAttributes(
      Element elementA, Element elementB
    ) {

        List a = elementA.getAttributes();
        List b = elementB.getAttributes();

        if ( a == null || b == null ) {
            return ( a == null && b == null );
        }

        Iterator iA = a.iterator();
        Iterator iB = b.iterator();

        // Check the length

        if ( a.size() != b.size() ) {
            message.append(
              "Different number of attributes in "
              + elementB.getQualifiedName()
            );
            message.append( ":" + LINESEP );
            message.append( "<" );
            while ( iA.hasNext() ) {
                message.append( " " + ((Attribute)iA.next()).getName() );
            }
            message.append( LINESEP );
            message.append( "--" + LINESEP );
            message.append( ">" );
            while ( iB.hasNext() ) {
               message.append( " " + ((Attribute)iB.next()).getName() );
            }
            message.append( LINESEP );
            return false;
        }

        // Check the attributes

        boolean same = true;
        boolean sameNames = true;

        // Attributes are matched by position, so the same set in a different order counts as
        // different names.
        while ( iA.hasNext() && iB.hasNext() ) {

            // Check the names

            Attribute attA = (Attribute)iA.next();
            String nameA = attA.getName();
            String valueA = attA.getValue();

            Attribute attB = (Attribute)iB.next();
            String nameB = attB.getName();
            String valueB = attB.getValue();

            if ( ! nameA.equals( nameB ) ) {
                sameNames = false;
                // A name mismatch is reported once, after the loop, listing all the attributes.
                continue;
            }

            // Check the values

            if ( ! valueA.equals( valueB ) ) {
                message.append(
                  "Different values for " + nameA + " in "
                  + elementB.getQualifiedName() + ":" + LINESEP
                );
                message.append(
                  "< " + valueA
                  + LINESEP
                );
                message.append( "--" + LINESEP );
                message.append(
                  "> " + valueB
                  + LINESEP
                );
                message.append( LINESEP );
                same = false;
            }
        }

        if ( ! sameNames ) {
            message.append(
              "Different attribute names in "
              + elementB.getQualifiedName()
            );
            message.append( ":" + LINESEP );
            message.append( "<" );
            iA = a.iterator();
            while ( iA.hasNext() ) {
                message.append( " " + ((Attribute)iA.next()).getName() );
            }
            message.append( LINESEP );
            message.append( "--" + LINESEP );
            message.append( ">" );
            iB = b.iterator();
            while ( iB.hasNext() ) {
               message.append( " " + ((Attribute)iB.next()).getName() );
            }
            message.append( LINESEP );
            same = false;
        }

        return same;
    }


    /**
     *
     * Checks to see if 2 Elements have the same content in them.
     *
     * @param elementA Element 1
     * @param elementB Element 2
     * @return True if they have the same content, false if not
     *
     */
    protected boolean sameContent(
      Element elementA, Element elementB
    ) {

        // The text is trimmed and an empty result is treated like no text, so whitespace-only
        // content equals no content.
        String a = elementA.getTextTrim();
        String b = elementB.getTextTrim();

        if ( "".equals( a ) ) a = null;
        if ( "".equals( b ) ) b = null;

        // Check for missing or added content

        if ( a == null && b == null ) return true;

        if ( a == null && b != null ) {
            message.append(
              "Content added to " + elementB.getQualifiedName()
              + ":" + LINESEP
            );
            message.append(
              "> " + b
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        if ( a != null && b == null ) {
            message.append(
              "Content missing from " + elementA.getQualifiedName()
              + ":" + LINESEP
            );
            message.append(
              "< " + a
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        // Check for content equality

        if ( ! a.equals( b ) ) {
            message.append(
              "Different content in " + elementB.getQualifiedName()
              + ":" + LINESEP
            );
            message.append(
              "< " + a
              + LINESEP
            );
            message.append( "--" + LINESEP );
            message.append(
              "> " + b
              + LINESEP
            );
            message.append( LINESEP );
            return false;
        }

        return true;
    }


    /**
     *
     * Checks to see if 2 Elements have the same children.
     *
     * @param parentA Element 1
     * @param parentB Element 2
     * @return True if they have the same children, false if not
     *
     */
    protected boolean sameChildren(
      Element parentA, Element parentB
    ) {

        boolean same = true;

        // The lists are copied so that removing entries while matching does not change the live
        // child lists.
        List listA = new ArrayList( parentA.getChildren() );
        List listB = new ArrayList( parentB.getChildren() );

        List added = new ArrayList();
        List removed = new ArrayList();

        // Children are lined up by local name. On a mismatch, the B entries before the next match
        // of A's name are counted as added, and the A entries before the next match of B's name
        // are counted as removed.
        while ( listA.size() > 0 && listB.size() > 0 ) {

            Element elementA = (Element)listA.get( 0 );
            Element elementB = (Element)listB.get( 0 );

            String nameA = elementA.getName();
            String nameB = elementB.getName();

            if ( nameA.equals( nameB ) ) {
                if ( ! sameElements( elementA, elementB ) ) same = false;
                listA.remove( 0 );
                listB.remove( 0 );
                continue;
            }

            same = false;

            // Look for the next instance of A in B

            int nextB = -1;
            for ( int i=0; i<listB.size(); i++ ) {
                elementB = (Element)listB.get( i );
                nameB = elementB.getName();
                if ( nameA.equals( nameB ) ) {
                    nextB = i;
                    break;
                }
            }
            for ( int i=0; i<nextB; i++ ) added.add( listB.remove( 0 ) );

            // Look for the next instance of B in A

            elementB = (Element)listB.get( 0 );
            nameB = elementB.getName();

            int nextA = -1;
            for ( int i=0; i<listA.size(); i++ ) {
                elementA = (Element)listA.get( i );
                nameA = elementA.getName();
                if ( nameB.equals( nameA ) ) {
                    nextA = i;
                    break;
                }
            }
            for ( int i=0; i<nextA; i++ ) removed.add( listA.remove( 0 ) );

            // If we found no instances of A in B or B in A, update both lists

            if ( nextA < 0 && nextB < 0 ) {
                removed.add( listA.remove( 0 ) );
                added.add( listB.remove( 0 ) );
            }
        }

        if ( listA.size() > 0 ) {
            same = false;
            removed.addAll( listA );
        }

        if ( listB.size() > 0 ) {
            same = false;
            added.addAll( listB );
        }

        if ( ! ( added.isEmpty() && removed.isEmpty() ) ) {
            message.append(
              "Different children in "
              + parentA.getQualifiedName()
            );
            message.append(
              ":" + LINESEP
            );
            for ( int i=0; i<removed.size(); i++ ) {
                Element el = (Element)removed.get( i );
                message.append(
                  "< " + el.getQualifiedName()
                  + LINESEP
                );
            }
            if ( removed.size() > 0 && added.size() > 0 ) {
                message.append( "--" + LINESEP );
            }
            for ( int i=0; i<added.size(); i++ ) {
                Element el = (Element)added.get( i );
                message.append(
                  "> " + el.getQualifiedName()
                  + LINESEP
                );
            }
            message.append( LINESEP );
        }

        return same;
    }


    /**
     *
     * Reads a file into a String
     *
     * @param file The file to read from.
     * @return The contents of the file as a String.
     *
     * @exception IOException if the file cannot be found or read.
     *
     *
     */
    protected static String readFile( File file )
      throws IOException {
        BufferedReader reader
          = new BufferedReader( new FileReader( file ) );
        // The read is limited to the file's length in bytes; multi-byte characters make the
        // character count smaller, and the read() result of -1 ends the loop.
        long length = file.length();

        StringBuffer contents = new StringBuffer();

        int defaultSize = 8192;
        char[] buf = new char[ defaultSize ];

        int n;
        long bytesRead = 0;

        try {
            while ( bytesRead < length ) {
                n = reader.read(
                  buf,
                  0,
                  (
                    length - bytesRead < defaultSize 
                    ?
                    (int)(length - bytesRead)
                    :
                    defaultSize
                  )
                );
                if ( n == -1 ) break;
                bytesRead += n;
                contents.append( buf, 0, n );
            }
        } finally {
            reader.close();
        }

        return contents.toString();
    }


    public static File[] parseArgs( String args[] ) {
        if ( args.length != 2 ) {
            System.out.println(
              "Usage: java " + XMLComparison.class.getName() + " file1 file2"
            );
            // Wrong usage and a missing file exit with 255. Differences and IO errors exit with 1,
            // and identical files exit with 0.
            System.exit( 255 );
        }
        File[] files = new File[2];
        files[0] = new File( args[0] );
        if ( ! files[0].exists() ) {
            System.out.println( "File not found: " + files[0] );
            System.exit( 255 );
        }
        files[1] = new File( args[1] );
        if ( ! files[1].exists() ) {
            System.out.println( "File not found: " + files[1] );
            System.exit( 255 );
        }
        return files;
    }


    public static void main( String args[] ) {
        File[] files = parseArgs( args );

        String diffs = null;

        try {
            diffs = getDifferences( files[0], files[1] );
        } catch ( IOException e ) {
            e.printStackTrace();
            System.exit( 1 );
        }

        if ( diffs != null ) {
            System.out.print( diffs );
            System.exit( 1 );
        }

        System.exit( 0 );
    }
}
