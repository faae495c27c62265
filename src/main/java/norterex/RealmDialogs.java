/*
 * Builds PathChoosers whose combo proposes paths taken from a RepositoryList. The file chooser
 * lists the repository paths themselves and filters its tree through a PathFilteredTree. The
 * directory chooser lists their parent directories instead. Both cast the chooser's input control
 * to PathCombo.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.Nullable;

/**
 * Creates file and directory choosers which propose the paths of the given repositories.
 */
public final class RealmDialogs {

	/**
	 * The combo's initial text is the path formatted for display, or an empty string when path is
	 * null. Each tree the chooser creates gets acceptedFiles as its filter.
	 */
	public static PathChooser createFileChooser( String caption, @Nullable Path path, RepositoryList two, String extensions, PathRules acceptedFiles, UiContext uiContext, Composite parent ) {
		PathChooser chooser = PathChooser.create( caption, true, extensions, uiContext, pathMapper -> new PathFilteredTree( pathMapper, true, acceptedFiles ), parent );
		String pathStr = path != null ? chooser.getPathFormatter().toDisplayString( path ) : "";
		List proposedPaths = collectDirectories( two, false );
		((PathCombo)chooser.getInputControl()).setItems( proposedPaths, pathStr );
		return chooser;
	}

	public static PathChooser createDirectoryChooser( String caption, String defaultPattern, RepositoryList two, UiContext uiContext, Composite parent ) {
		PathChooser chooser = PathChooser.create( caption, true, defaultPattern, uiContext, parent );
		List proposedPaths = collectDirectories( two, true );
		((PathCombo)chooser.getInputControl()).setItems( proposedPaths, "" );
		return chooser;
	}

	// Collects the repository paths, or their parent directories, sorted and without duplicates.
	private static List collectDirectories( RepositoryList repositories, boolean parents ) {
		// The HashSet removes duplicates before sorting; for example, two repositories under the
		// same parent give one entry in parent mode.
		Set paths = new HashSet();
		for( RepoRef2 repository : (Set<RepoRef2>)repositories.getRepositories() ) {
			Path path = repository.getPath();
			if( parents ) {
				path = path.getParent();
				// A path with no parent, such as a root, is skipped.
				if( path == null ) {
					continue;
				}
			}
			paths.add( path );
		}

		List result = new ArrayList( paths.size() );
		for( Path path : (Set<Path>)paths ) {
			result.add( PathUtils.toPathString( path ) );
		}

		// Sorting happens after conversion, so the order comes from ComparisonUtil applied to the
		// path strings.
		result.sort( ComparisonUtil.COMPARATOR );
		return result;
	}

}
