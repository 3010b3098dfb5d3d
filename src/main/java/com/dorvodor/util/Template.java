package com.dorvodor.util;

import java.util.HashSet;
import java.util.Set;

/**
 *
 * This is a simple template class that holds text with variable
 * placeholders like "${varname}" and replaces them with values.
 *
 */
public class Template {

    public static final String START_TOKEN = "${";
    public static final String END_TOKEN   = "}";

    protected String contents;

    /**
     *
     * Creates a new template
     *
     * @param text Initial content of the template.
     *
     */
    public Template( String text ) {
        contents = text;
    }

    /**
     *
     * Resets the value of the given placeholder to the given value.
     *
     * @param varName Name of the placeholder. If the variable is
     *                ${today}, the name is "today".
     *
     * @param newText The new value.
     *
     */
    public void set( String varName, String newText ) {

        // A null name leaves the contents unchanged; a null value removes every occurrence of the
        // placeholder.
        if ( varName == null ) return;
        if ( newText == null ) newText = "";

        StringBuffer newContents = new StringBuffer();

        // Only the exact "${name}" form is replaced, so "${ name }" or a different case stays in
        // the text.
        String target = START_TOKEN + varName + END_TOKEN;
        int targetLength = target.length();

        int offset = 0;
        while ( offset < contents.length() ) {
            // The search restarts after the inserted value, so a value that itself contains
            // "${name}" is never expanded again.
            int targetStart = contents.indexOf( target, offset );
            if ( targetStart == -1 ) {
                // End of the template contents
                newContents.append( contents.substring( offset ) );
                break;
            }
            newContents.append( contents.substring( offset, targetStart ) );
            newContents.append( newText );
            // Example: in "a${x}b" the target "${x}" starts at 1 and is 4 long, so scanning
            // resumes at 5, on "b".
            offset = targetStart + targetLength;
        }

        contents = newContents.toString();
    }

    /**
     *
     * Returns the current template contents as a String.
     *
     * @return The template contents
     *
     */
    public String toString() {
        return contents;
    }

    /**
     *
     * Returns the given template's set of variable names.
     *
     * @return The set of variable names in the template.
     *
     */
    public Set keySet() {
        Set keySet = new HashSet();
        int off = 0;
        // The loop stops one character before the end, because a two-character start token cannot
        // begin on the last character.
        int contentsEnd = contents.length() - 1;
        while ( off < contentsEnd ) {
            int start = contents.indexOf( START_TOKEN, off );
            if (
              start == -1
              ||
              start + 1 >= contentsEnd
            ) {
                break;
            }
            int end = contents.indexOf( END_TOKEN, start );
            if ( end == -1 ) break;
            // If another "${" opens before this "}" closes, scanning restarts there, so "${a${b}"
            // yields only "b".
            int nextStart = contents.indexOf( START_TOKEN, start + 1 );
            if (
              nextStart != -1
              &&
              nextStart < end
            ) {
                off = nextStart;
                continue;
            }
            // An empty placeholder "${}" adds the empty string as a key.
            String key =
              contents.substring( start + START_TOKEN.length(), end );
            keySet.add( key );
            off = end;
        }
        return keySet;
    }

    public static void main( String args[] ) {
        Template t = new Template(
          "[${start} and ${middle}${dots} and ${end}]"
        );
        t.set( "start", "THE START" );
        t.set( "middle", "THE MIDDLE" );
        t.set( "dots", "..." );
        t.set( "end", "THE END" );
        String expected = "[THE START and THE MIDDLE... and THE END]";
        String actual = t.toString();
        if ( expected.equals( actual ) ) {
            System.out.println( "Test passed." );
        } else {
            System.out.println( "Expected: " + expected );
            System.out.println( "Actual:   " + actual );
            System.out.println( "Test failed." );
        }
    }
}
