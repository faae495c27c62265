/*
 * Loads four images from /images/gitapp/ through the shared ImageLoader and keeps them in static
 * fields that the getters return. loadImages must be called before any getter, which otherwise
 * returns null.
 */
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
	private static Image pushImage;


	// Global operations

	public static void loadImages()
	{
		submodulesImage = loadImage( "submodules" );
		workingTreeImage = loadImage( "working-tree" );
		logGraphImage = loadImage( "log-graph" );
		pushImage = loadImage( "push" );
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


	public static Image getPushImage()
	{
		return pushImage;
	}


	// Implementation

	private static Image loadImage( String name )
	{
		// The name is appended as given; for example, "push" becomes "/images/gitapp/push", and
		// the loader resolves the rest.
		String path = "/images/gitapp/" + name;
		return ImageLoader.getInstance().load( path );
	}
}
