package com.dorvodor.reactor.client.query;

/**
 * A single comparison of one property against one value, using one of the EXPRESSION_ type codes.
 */
public class ReactorExpression extends ReactorCriterion {


	// The enum names used to define the syntax of a Reactor query.
    public final static String EXPRESSION = "expression";
    private final static String EXP_TYPE = "type";

    // The relevant ReactorExpressions that are supported.
    public static final int EXPRESSION_INVALID	= 0;
    public static final int EXPRESSION_GE		= 1;
    public static final int EXPRESSION_GT		= 2;
    public static final int EXPRESSION_EQ		= 3;
    public static final int EXPRESSION_LT		= 4;
    public static final int EXPRESSION_LE		= 5;
    public static final int EXPRESSION_LIKE		= 6;


	/**
	 * The property to test, ie event name, event description, event 
     * start date, etc...
	 */
	private String property;
	
	/**
	 * The type of expression to test.  
	 */
	private int expressionType;

	/**
	 * The value to test for.
	 */
	private Object value;

	/**
	 * Starts with empty strings rather than nulls.
	 */
	public ReactorExpression (){
		property = "";
		expressionType = EXPRESSION_INVALID;
		value = "";
	}
	
	/**
	 * No check is made here; a null property or value equals only a null one.
	 */
	public ReactorExpression( int expressionType, String reactorProperty, Object value ){
		this.expressionType = expressionType;
		this.property = reactorProperty;
		this.value = value;
	}
	
	public int getExpressionType(){
		return expressionType;
	}

	public void setExpressionType( int expressionType ){
		this.expressionType = expressionType;
	}

	public String getProperty(){
		return property;
	}

	public void setProperty( String property ){
		this.property = property;
	}

	public Object getValue(){
		return value;
	}

	public void setValue( Object value ){
		this.value = value;
	}


    // Overridden methods

    public boolean equals( Object obj ) {

        if( obj == null ) {
            return false;
        }
                
        if( !(obj instanceof ReactorExpression) ) {
            return false;
        }

        ReactorExpression other = (ReactorExpression) obj;

        // Equality compares the type code, property and value; a null property or value equals
        // only a null one.
        if( other.expressionType == expressionType && 
            (other.property == null ? property == null : other.property.equals(property)) && 
            (other.value == null ? value == null : other.value.equals(value))) {

            return true;
        }

        return false;
    }

    public int hashCode() {
        return expressionType + (property == null ? 0 : property.hashCode())
                + (value == null ? 0 : value.hashCode());
    }

}
