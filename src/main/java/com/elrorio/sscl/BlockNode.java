/*
 * Parse-tree node that adds only visitor dispatch, handing itself to the visit overload typed for
 * this class.
 */
package com.elrorio.sscl;

public class BlockNode extends ParseNode
{
	public BlockNode( int kind )
	{
		super( kind );
	}

	public BlockNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}
}
