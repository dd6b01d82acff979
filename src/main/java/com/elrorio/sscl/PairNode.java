package com.elrorio.sscl;

public class PairNode extends ParseNode
{
	public PairNode( int kind )
	{
		super( kind );
	}

	public PairNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	/**
	 * Redeclared so overload resolution sees this as a PairNode.
	 */
	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getFirst()
	{
		return first;
	}

	public String getSecond()
	{
		return second;
	}

	public void setFirst( String first )
	{
		this.first = first;
	}

	public void setSecond( String second )
	{
		this.second = second;
	}

	/**
	 * Both strings are null until set and are independent of the children array.
	 */
	private String first;
	private String second;
}
