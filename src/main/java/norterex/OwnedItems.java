/*
 * Holds an optional commit owner and a private copy of a list of items, compared by value on both
 * fields. EMPTY stands for no owner and no items.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OwnedItems {
	/**
	 * Null owner and empty list; it equals any other OwnedItems with a null owner and no items.
	 */
	public static final OwnedItems EMPTY = new OwnedItems( null, Collections.<Object>emptyList() );

	private final List items;
	private final CommitId owner;

	public OwnedItems( @Nullable CommitId owner, @NotNull List items ) {
		this.owner = owner;
		// Copied so that later changes to the caller's list do not alter this object or its hash.
		this.items = new ArrayList( items );
	}

	@Override
	public int hashCode() {
		// A null owner counts as 0, so the hash is then just the items' hash, consistent with
		// equals.
		int ownerHash = this.owner != null?this.owner.hashCode():0;
		return ownerHash ^ this.items.hashCode();
	}

	@Override
	public boolean equals( Object obj ) {
		if(obj == null) {
			return false;
		} else if(obj.getClass() != this.getClass()) {
			return false;
		} else {
			OwnedItems h = ( OwnedItems )obj;
			return Objects.equals( this.owner, h.owner ) && Objects.equals( this.items, h.items );
		}
	}

	@Nullable
	public CommitId getOwner() {
		return this.owner;
	}

	@NotNull
	public List getItems() {
		return Collections.unmodifiableList( this.items );
	}
}
