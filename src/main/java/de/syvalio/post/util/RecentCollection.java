/*
 * Keeps at most ten distinct elements, evicting the one least recently added once an eleventh
 * arrives.
 */
package de.syvalio.post.util;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RecentCollection<E> implements Iterable<E> {
  private static final int MAXIMUM = 10;

  /**
   * Access order makes re-adding an existing element move it to the newest end instead of
   * duplicating it; iteration goes through ReverseCollection.
   */
  private final Collection<E> recent = Collections
          .newSetFromMap(new LinkedHashMap<E, Boolean>(32, 0.7F, true) {

            @Override
            protected boolean removeEldestEntry(Map.Entry<E, Boolean> eldest) {
              return size() > MAXIMUM;
            }
          });

  public void add(E element) {
    recent.add(element);
  }

  public void clear() {
    recent.clear();
  }

  @Override
  public Iterator<E> iterator() {
    return new ReverseCollection<>(recent).iterator();
  }
}
