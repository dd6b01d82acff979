/*
 * Parse-tree node that adds only double dispatch: accept calls the visitor overload matching this
 * node's static type.
 */
package com.elrorio.sscl;

public class ExprNode extends ParseNode
{
	public ExprNode( int kind )
	{
		super( kind );
	}

	public ExprNode( ParseContext ctx, int kind )
	{
		super( ctx, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}
}
