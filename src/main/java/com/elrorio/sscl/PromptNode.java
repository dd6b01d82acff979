/*
 * Leaf node for a prompt statement: ParseContext stores the NAME token through setFirst and the
 * STRING token through setSecond, and a visitor reads them back as key and value.
 */
package com.elrorio.sscl;

public class PromptNode extends ParseNode
{
	public PromptNode( int kind )
	{
		super( kind );
	}

	public PromptNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	/**
	 * Redeclared so overload resolution sees this as a PromptNode.
	 */
	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getKey()
	{
		return first;
	}

	/**
	 * The text keeps the double quotes it had in the script.
	 */
	public String getValue()
	{
		return second;
	}

	public void setFirst( String first )
	{
		this.first = first;
	}

	public void setSecond( String second )
	{
		this.second = second;
	}

	private String first;
	private String second;
}
