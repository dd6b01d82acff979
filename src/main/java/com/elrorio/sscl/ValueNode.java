/*
 * Parse-tree node that keeps a literal string, null until setLiteral, and dispatches itself to the
 * visitor overload for this type.
 */
package com.elrorio.sscl;

public class ValueNode extends ParseNode
{
	public ValueNode( int kind )
	{
		super( kind );
	}

	public ValueNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getLiteral()
	{
		return literal;
	}

	public void setLiteral( String literal )
	{
		this.literal = literal;
	}

	private String literal;
}
