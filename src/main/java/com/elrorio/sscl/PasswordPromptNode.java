/*
 * Leaf node for a password statement: ParseContext stores the NAME token through setTag and the
 * STRING token through setLabel, and accept passes this node to the visitor.
 */
package com.elrorio.sscl;

public class PasswordPromptNode extends ParseNode
{
	public PasswordPromptNode( int kind )
	{
		super( kind );
	}

	public PasswordPromptNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	/**
	 * Redeclared so overload resolution sees this as a PasswordPromptNode.
	 */
	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	/**
	 * Returns the STRING token's text, still inside its double quotes.
	 */
	public String getValue()
	{
		return label;
	}

	public String getKey()
	{
		return tag;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public void setTag( String tag )
	{
		this.tag = tag;
	}

	private String label;
	private String tag;
}
