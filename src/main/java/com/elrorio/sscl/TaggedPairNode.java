package com.elrorio.sscl;

public class TaggedPairNode extends ParseNode
{
	public TaggedPairNode( int kind )
	{
		super( kind );
	}

	public TaggedPairNode( ParseContext context, int kind )
	{
		super( context, kind );
	}

	/**
	 * Redeclared so overload resolution sees this as a TaggedPairNode.
	 */
	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public String getLabel()
	{
		return label;
	}

	public String getTag()
	{
		return tag;
	}

	public void setLabel( String label )
	{
		this.label = label;
	}

	public void setTag( String tag )
	{
		this.tag = tag;
	}

	/**
	 * Both strings are null until set and are independent of the children array.
	 */
	private String label;
	private String tag;
}
