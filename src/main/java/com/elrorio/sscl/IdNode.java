/*
 * Parse-tree node carrying a key string beside the inherited tree links; accept dispatches it to
 * the visitor's overload for this type.
 */
package com.elrorio.sscl;

public class IdNode extends ParseNode
{
	public IdNode( int kind )
	{
		super( kind );
	}

	public IdNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getKey()
	{
		return key;
	}

	public void setKey( String key )
	{
		this.key = key;
	}

	private String key;
}
