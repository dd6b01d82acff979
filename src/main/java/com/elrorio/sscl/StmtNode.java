/*
 * Parse-tree node that overrides accept so the visitor's overload for this exact type is chosen.
 */
package com.elrorio.sscl;

public class StmtNode extends ParseNode
{
	public StmtNode( int kind )
	{
		super( kind );
	}

	public StmtNode( ParseContext ctx, int kind )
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
