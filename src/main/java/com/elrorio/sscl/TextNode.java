/*
 * Parse-tree node holding a text string, set and read through plain accessors, with accept
 * dispatching to the matching visitor overload.
 */
package com.elrorio.sscl;

public class TextNode extends ParseNode
{
	public TextNode( int kind )
	{
		super( kind );
	}

	public TextNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getText()
	{
		return text;
	}

	public void setText( String text )
	{
		this.text = text;
	}

	private String text;
}
