package de.syvalio.post.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A read-only view of a collection that iterates it backwards: the last element first.
 *
 * @param <E> the type of the elements
 */
public class ReverseCollection<E> extends AbstractCollection<E> {

	private final Collection<E> collection;

	/**
	 * @param collection the collection to iterate backwards
	 */
	public ReverseCollection(Collection<E> collection) {
		this.collection = collection;
	}

	/**
	 * Iterates a copy of the collection taken now, from its last element to its first.
	 */
	@Override
	public Iterator<E> iterator() {
		List<E> copy = new ArrayList<>(collection);
		ListIterator<E> it = copy.listIterator(copy.size());
		return new Iterator<E>() {
			@Override
			public boolean hasNext() {
				return it.hasPrevious();
			}

			@Override
			public E next() {
				return it.previous();
			}
		};
	}

	@Override
	public int size() {
		return collection.size();
	}
}
