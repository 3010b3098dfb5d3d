package com.dorvodor.reactor.processMediation;

import com.dorvodor.reactor.ReactorNamespaces;
import com.dorvodor.util.AssertionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * This class represents a process version
 * The version number is a string of one or more numbers
 * separated by decimal points, e.g. "3.14.2.7.1"
 */

public class ProcessVersion
	implements Comparable, Serializable
{
	static final String ERR1 = "Process version string ";
	static final String ERR2 = " contains an illegal character. " ;
	static final String ERR3 = "is empty. " ;
	static final String ERR4 = "Version strings must be whole numbers separated by dots, e.g. 3.14.1.5.9" ;
	static final String ERR5 = "Expecting element with name \"version\""	;
	
	protected static Pattern digits	= Pattern.compile("[0-9]+");
	/**
	 * Whole string check used by validate: digit groups joined by single dots, e.g. "3.14.2"
	 * matches but "3..2" and "3." do not.
	 */
	protected static Pattern dotted_num_pat	= Pattern.compile("[0-9]+(\\.[0-9]+)*");
							
	protected ArrayList version_nums	;

/**
 * Constructor from a String.
 */
public ProcessVersion(String s)
	throws IllegalArgumentException
{
	version_nums	= new ArrayList();
	try
	{ parseStringVersion(s); }
	catch (IllegalArgumentException iae)
	{ throw iae; }
}


/**
 * Copies the list, so incrementing the copy leaves the source unchanged.
 */
public ProcessVersion(ProcessVersion pv)
{
	version_nums=new ArrayList(pv.version_nums);
}
	
				
/**
 * Constructor from a JDOM Element object.
 */
public ProcessVersion(Element element)
	throws IllegalArgumentException, AssertionException
{
	String name=element.getName();
	if(name.equals("version")) {
		String s=element.getTextTrim();
		version_nums=new ArrayList();
		try
		{
			parseStringVersion(s);
		}
		catch (IllegalArgumentException iae)
		{ throw iae; }
	}
	else throw new AssertionException(ProcessVersion.ERR5);
}	

/**
 * Method to convert a String into the list that represents
 * the individual version numbers
 */
private void parseStringVersion(String s)	
	throws IllegalArgumentException
{
	// A null string throws NullPointerException here rather than IllegalArgumentException.
	if (s.equals("")) throw new IllegalArgumentException(ERR1 + ERR3 + ERR4);		

	// StringTokenizer skips empty tokens, so "1..2" and ".1." parse as 1.2 and 1 even though
	// validate rejects them.
	StringTokenizer st=new StringTokenizer(s,".");
	while (st.hasMoreTokens()) {
		String tok=st.nextToken();
		
		// test that each token is an unsigned integer value
		Matcher m=digits.matcher(tok);	
		// Leading zeros are lost, so "1.02" prints as "1.2"; a group too large for an int throws
		// NumberFormatException.
		if (m.matches()) version_nums.add(new Integer(Integer.parseInt(tok)));
		else throw new IllegalArgumentException(ERR1 + "\"" + s + "\"" + 
						ERR2+ ERR4);
	}
}

/**
 *Method to increment the value
 */
public void increment() {
	// increase the least significant (last) number by one
	int lastIndex=version_nums.size()-1;
	
	// Only the last number changes and nothing carries, e.g. 1.9 becomes 1.10.
	int last=((Integer)version_nums.get(lastIndex)).intValue();
	version_nums.set(lastIndex,new Integer(last+1));
}

/**
 * Method validate
 * Test for a valid version string
 */
 
public static boolean validate(String s)
{
	Matcher m=dotted_num_pat.matcher(s);	
	return m.matches();
}

/**
 * Returns the version as a dotted string.
 */
public String toString()
{
	StringBuffer sb = new StringBuffer(""); 

	int sz=version_nums.size();
	for(int i=0;i<sz;i++) {
		sb.append(version_nums.get(i));
		if(i<sz-1) sb.append(".");
	}
	return sb.toString();
} 

/**
 * Missing trailing numbers count as zero, so 1.2 and 1.2.0 compare equal and 1.10 sorts above 1.9.
 */
public int compareTo(Object obj) {
	ArrayList v1=version_nums;
	ArrayList v2=((ProcessVersion)obj).version_nums;
	int sz1=v1.size();
	int sz2=v2.size();
	int sz = (sz1>=sz2)?sz1:sz2; 
	for(int i=0;i<sz;i++) {
		// assume zero if one ProcessVersion has less digits than
		// the other	
		int ve1 = (i<sz1)?((Integer)v1.get(i)).intValue():0;
		int ve2 = (i<sz2)?((Integer)v2.get(i)).intValue():0;
		if(ve1!=ve2) {
			return (ve1<ve2)?-1:1; 
		}
	}	
	return 0;
}

public Element toElement() {
	Element verElement=new Element("version",ReactorNamespaces.REACTOR_COMMON);
	verElement.addContent(this.toString());
	return verElement;
}

public String toElementString() {
	String xmlns = ReactorNamespaces.getXmlns("reactor_common");
	StringBuffer buf = new StringBuffer();
	buf.append("<reactor_common:version ");
	buf.append(xmlns);
	buf.append(">");
	buf.append(this.toString());
	buf.append("</reactor_common:version>");
	return buf.toString();	
}

	
}
