package norterex;

import org.eclipse.swt.graphics.Image;

/**
 * Loads the images of the Git application.
 */
public final class GitImages extends AbstractImageProvider
{
	// Class data

	private static Image submodulesImage;
	private static Image workingTreeImage;
	private static Image logGraphImage;


	// Global operations

	public static void loadImages()
	{
		submodulesImage = loadImage( "submodules" );
		workingTreeImage = loadImage( "working-tree" );
		logGraphImage = loadImage( "log-graph" );
	}


	// Class methods

	public static Image getSubmodulesImage()
	{
		return submodulesImage;
	}


	public static Image getWorkingTreeImage()
	{
		return workingTreeImage;
	}


	public static Image getLogGraphImage()
	{
		return logGraphImage;
	}


	// Implementation

	private static Image loadImage( String name )
	{
		String path = "/images/gitapp/" + name;
		return ImageLoader.getInstance().load( path );
	}
}
