/*
 * Holds an itemset together with the set of rows that support it, and treats both as fixed once
 * built. Equality and hashing use only the itemset, while ordering uses only support size.
 * ClosureMiner relies on this to keep closures in a priority queue by support and in hash sets for
 * de-duplication.
 */
package es.cylera.knime.stark.node.yacaree;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.knime.core.data.RowKey;

/**
 * Item closure representation.
 * 
 */
public class ItemClosure implements Comparable<ItemClosure> {

  /** Itemset. */
  private final Set<String> m_itemSet;

  /** Support set. */
  private final Set<RowKey> m_supportSet;

  /**
   * Precomputed hash code.
   */
  private final int m_hashCode;

  /** Creates a closure from an itemset and its support set. */
  public ItemClosure(Collection<String> itemSet, Collection<RowKey> supportSet) {
    // The input collections are copied before wrapping, so ClosureMiner can clear its reused
    // itemSet right after construction without emptying this closure.
    m_itemSet = Collections.unmodifiableSet(new HashSet<>(itemSet));
    m_supportSet = Collections.unmodifiableSet(new HashSet<>(supportSet));
    // Computing the hash once is valid because the wrapped itemset can no longer change.
    m_hashCode = m_itemSet.hashCode();
  }

  /** @return the itemSet */
  public Set<String> getItemSet() { return m_itemSet; }

  /** @return the supportSet */
  public Set<RowKey> getSupportSet() { return m_supportSet; }

  /** @return m_supportSet size */
  public int support() { return m_supportSet.size(); }

  // orders by decreasing support
  @Override
  public int compareTo(ItemClosure c) {
    // Equal supports compare as 0 even for different itemsets, so this ordering disagrees with
    // equals; support 5 against 3 gives -1, putting 5 first.
    int mySupport = support();
    int otherSupport = c.support();
    if (mySupport > otherSupport) {
      return -1;
    } else if (mySupport < otherSupport) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int hashCode() { return m_hashCode; }

  @Override
  public boolean equals(Object o) {
    // The cached hash rejects most mismatches before the set comparison. Support sets are ignored,
    // so equal itemsets with different supports count as equal.
    if (o != null && m_hashCode == o.hashCode() && o instanceof ItemClosure) {
      ItemClosure closure = (ItemClosure) o;
      return getItemSet().equals(closure.getItemSet());
    } else {
      return false;
    }
  }

  @Override
  public String toString() { return getItemSet().toString(); }

}
