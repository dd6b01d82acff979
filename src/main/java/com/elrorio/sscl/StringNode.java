/*
 * Parse-tree node that stores one string and dispatches itself to the visitor's overload for this
 * type.
 */
package com.elrorio.sscl;

public class StringNode extends ParseNode
{
	public StringNode( int kind )
	{
		super( kind );
	}

	public StringNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	/**
	 * Returns what setValue stored, or null if it was never called.
	 */
	public String getCommand()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}

	private String value;
}
