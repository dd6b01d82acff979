/*
 * Parse-tree node whose single addition is accept, which routes the visitor to the overload taking
 * this type.
 */
package com.elrorio.sscl;

public class ListNode extends ParseNode
{
	public ListNode( int kind )
	{
		super( kind );
	}

	public ListNode( ParseContext context, int kind )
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
