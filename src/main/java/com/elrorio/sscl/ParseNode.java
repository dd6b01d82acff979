/*
 * Base parse-tree node holding a kind that indexes NameTable.names, an optional context, a parent
 * link set by link, and a child array filled by index through relink. A static mode shared by all
 * nodes is set to 119 at class load, and relink, count, acceptChildren and dump branch on whether
 * it is zero.
 */
package com.elrorio.sscl;

public class ParseNode implements Node
{
	public ParseNode( int kind )
	{
		this.kind = kind;
	}

	public ParseNode( ParseContext context, int kind )
	{
		this( kind );
		this.context = context;
	}

	@Override
	public void open()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public void link( Node parent )
	{
		this.parent = parent;
	}

	@Override
	public Node getParent()
	{
		return parent;
	}

	@Override
	public void relink( Node child, int i )
	{
		// In non-zero mode the array is created at size i+1 on first use and later grown only to
		// i+1, so relink(c, 4) on a two-slot array yields five slots with slots 2 and 3 left null.
		int state = getMode();
		Node[] tmpChildren;
		int size;

		if ( state == 0 || children == null )
		{
			children = new Node[ i + 1 ];

			if ( state != 0 )
			{
				children[ i ] = child;
				return;
			}
		}

		if ( state == 0 || i >= children.length )
		{
			// grow the child array so that index i fits
			size = state != 0 ? i + 1 : i + children.length;
			tmpChildren = new Node[ size ];

			System.arraycopy( children, 0, tmpChildren, 0,
					children.length );
			children = tmpChildren;
		}

		children[ i ] = child;
	}

	@Override
	public Node getChildAt( int i )
	{
		return children[ i ];
	}

	@Override
	public int count()
	{
		// probeMode is 0 whenever mode is non-zero, so the array length is returned then; null
		// gaps left by relink count as children.
		if ( probeMode() == 0 && children == null )
			return 0;

		return children.length;
	}

	@Override
	public Object accept( Visitor visitor, Object data )
			throws SSCLException
	{
		return visitor.visit( this, data );
	}

	public Object acceptChildren( Visitor visitor, Object data )
			throws SSCLException
	{
		int state = getMode();

		if ( state == 0 )
			return children;

		if ( children != null )
		{
			// every child visits the same data; their results are discarded
			for ( int i = 0; i < children.length; i++ )
				children[ i ].accept( visitor, data );
		}

		return data;
	}

	@Override
	public String toString()
	{
		// kind must be a valid index into NameTable.names.
		return NameTable.names[ kind ];
	}

	public String prefixed( String prefix )
	{
		return prefix + toString();
	}

	public void dump( String prefix )
	{
		int state = getMode();
		System.out.println( prefixed( prefix ) );

		if ( children != null )
		{
			for ( int i = 0; i < children.length; i++ )
			{
				ParseNode child = ( ParseNode ) children[ i ];

				// Each non-null child prints one space deeper than its parent, so tree depth shows
				// as indentation.
				if ( state != 0 )
				{
					if ( child != null )
						child.dump( prefix + " " );
				}

				if ( state == 0 )
					break;
			}
		}
	}

	public static void setMode( int value )
	{
		mode = value;
	}

	public static int getMode()
	{
		return mode;
	}

	public static int probeMode()
	{
		return getMode() == 0 ? 68 : 0;
	}

	protected Node parent;
	protected Node[] children;

	protected int kind;

	protected ParseContext context;

	private static int mode;

	static
	{
		// switches to the non-zero mode when the class is loaded
		if ( probeMode() != 0 )
			setMode( 119 );
	}
}
