/*
 * Parse-tree node holding a token string via plain accessors; accept selects the visitor overload
 * for this type, so no cast is needed.
 */
package com.elrorio.sscl;

public class TokenNode extends ParseNode
{
	public TokenNode( int kind )
	{
		super( kind );
	}

	public TokenNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getToken()
	{
		return token;
	}

	public void setToken( String token )
	{
		this.token = token;
	}

	private String token;
}
