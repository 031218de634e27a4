package es.cylera.knime.stark.node.yacaree;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

import org.knime.core.data.RowKey;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;

/**
 * A lattice of closures that is explored using an iterator interface. It uses
 * the {@link ClosureMiner} to enumerate closures and the support ratio to
 * determine which predecessors are reported.
 * 
 */
public class Lattice implements Iterator<ItemClosure> {

  /** Edges in lattice. */
  private final Map<ItemClosure, List<ItemClosure>> m_edges = new HashMap<>();

  /** Execution context to enable cancellation of processing. */
  private final ExecutionContext m_exec;

  /** An instance of the closure miner. */
  private final ClosureMiner m_closureMiner;

  /** List of processed closures. */
  private final List<ItemClosure> m_processed;

  /**
   * Map of processed closures by item set, so that merge by itemset is fast.
   */
  private final Map<Set<String>, ItemClosure> m_processedHash;

  /** Set of candidate closures. */
  private final Set<ItemClosure> m_previousCandidates;

  /** Boost Threshold, initial or current. */
  private double m_boostThreshold;

  /** Support ratio for predecessors. */
  private final Map<ItemClosure, Double> m_supportRatios;

  /**
   * Queue where reported closures are placed. When this queue is empty and the
   * closure miner stops returning closures, exploration of the lattice stops.
   */
  private final Queue<ItemClosure> m_ready;

  /**
   * Storing of those candidate predecessors whose support ratio does not
   * suffice to be retrieved immediately
   */
  private final List<ItemClosure> m_reserved;

  /** Whether the maximal closures have already been reported. */
  private boolean m_maximalsAdded;

  /**
   * Border between those predecessors that have already been generated and the
   * rest.
   */
  private final Set<ItemClosure> m_iPredBorder;

  /** Border cover map. */
  private final Map<Set<String>, Set<String>> m_unionCover;

  /** Initial boost threshold. */
  private static final double INITIAL_BOOST_THRESHOLD = 1.15;

  /** Minimum boost to keep looking */
  public static final double MINIMUM_BOOST = 1.05;

  /**
   * Creates a Lattice instance.
   * @param transactions transactions on which to mine closures
   * @param supportThreshold minimum number of transactions for a closure to be
   * mined
   * @param exec execution context of the node that needs to be notified of
   * cancellation and we will tell about the current state of the algorithm
   */
  public Lattice(Map<RowKey, Set<String>> transactions, int supportThreshold,
    ExecutionContext exec) {

    // initializations
    m_exec = exec;
    m_closureMiner = new ClosureMiner(transactions, supportThreshold, exec);
    m_processed = new LinkedList<>();
    m_processedHash = new HashMap<>();
    m_previousCandidates = new HashSet<>();
    m_boostThreshold = INITIAL_BOOST_THRESHOLD;
    m_supportRatios = new HashMap<>();
    m_ready = new LinkedList<>();
    m_reserved = new ArrayList<>();
    m_maximalsAdded = false;
    m_iPredBorder = new HashSet<>();
    m_unionCover = new HashMap<>();
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#hasNext()
   */
  @Override
  public boolean hasNext() {

    // while there's nothing to retrieve and the generator has things to
    // offer...
    while (m_ready.isEmpty() && (m_closureMiner.hasNext() || !m_maximalsAdded)) {
      // Each call processes at most one mined closure. The loop ends once output is ready, or once
      // the miner is exhausted and the maximals have been added.
      mineCandidateClosures();
    }

    // as soon as the ready queue is not empty, we can retrieve
    return !m_ready.isEmpty();
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#next()
   */
  @Override
  public ItemClosure next() {
    if (hasNext()) {
      return m_ready.poll();
    } else {
      throw new NoSuchElementException();
    }
  }

  /*
   * (non-Javadoc)
   * @see java.util.Iterator#remove()
   */
  @Override
  public void remove() { throw new UnsupportedOperationException(); }

  /**
   * Processes the next closure from the closure miner, reporting its immediate
   * predecessors that fulfill the boost threshold and reserving the rest. Once
   * the closure miner is exhausted, reports the maximal closures, which are not
   * predecessors of any other closure.
   */
  private void mineCandidateClosures() {

    // get another closure
    if (m_closureMiner.hasNext()) {
      ItemClosure closure = m_closureMiner.next();
      m_processed.add(closure);
      // The exact-itemset index lets closureOf avoid a linear scan in the common case.
      m_processedHash.put(closure.getItemSet(), closure);

      // immediate predecessors
      iPred(closure);
      // iPred has just stored the edge list for this closure, so this lookup is never null.
      for (ItemClosure predecessor : m_edges.get(closure)) {
        // find predecessor pruning and send if possible
        try {
          m_exec.checkCanceled();
        } catch (CanceledExecutionException e) {
          // rethrow as unchecked exception, since the iterator interface
          // cannot declare checked exceptions
          throw new IllegalStateException();
        }
        // A predecessor reached from several closures is judged only against the first one that
        // produced it. Its ratio is fixed from then on.
        if (!m_previousCandidates.contains(predecessor)) {
          m_previousCandidates.add(predecessor);
          // The predecessor has a smaller itemset, so its support is at least as large and the
          // ratio is at least 1. For example, 30/20 = 1.5 passes the initial threshold of 1.15.
          double supportRatio = (double) predecessor.support() /
            closure.support();
          m_supportRatios.put(predecessor, supportRatio);

          // if immediate predecessor fulfills boost threshold
          if (supportRatio >= m_boostThreshold) {
            m_ready.offer(predecessor);
          } else {
            m_reserved.add(predecessor);
          }
        }
      }

      // if the closure miner has ended, then add all maximals
    } else if (!m_maximalsAdded) {
      m_maximalsAdded = true;
      // Maximal closures are processed closures that were never a predecessor of another closure,
      // so they are reported only after mining ends.
      Set<ItemClosure> maximals = new HashSet<>(m_processed);
      maximals.removeAll(m_previousCandidates);
      m_ready.addAll(maximals);
    }
  }

  /**
   * Generates all immediate predecessors of closure.
   * @param closure the closure to get predecessors from
   */
  private void iPred(ItemClosure closure) {
    m_edges.put(closure, new LinkedList<ItemClosure>());
    // The border holds the latest closures that are not yet covered. Intersecting with each border
    // element proposes a candidate predecessor itemset.
    Set<Set<String>> potentialCovers = new HashSet<>();
    Set<Set<String>> covers = new HashSet<>();
    for (ItemClosure borderElement : m_iPredBorder) {
      Set<String> potentialCover = new HashSet<>(closure.getItemSet());
      potentialCover.retainAll(borderElement.getItemSet());
      if (!m_unionCover.containsKey(potentialCover)) {
        m_unionCover.put(potentialCover, new HashSet<String>());
      }
      // Each distinct intersection is tested only once per closure, even if several border
      // elements produce it.
      if (!potentialCovers.contains(potentialCover)) {
        potentialCovers.add(potentialCover);
        Set<String> intersect = new HashSet<>(closure.getItemSet());
        intersect.retainAll(m_unionCover.get(potentialCover));
        // A candidate is an immediate predecessor only if none of the items already recorded as
        // covering it extend past it within this closure.
        if (potentialCover.containsAll(intersect)) {
          m_edges.get(closure).add(closureOf(potentialCover));
          // Recording this closure's items in the cover stops later closures from linking to the
          // same candidate through a longer path.
          m_unionCover.get(potentialCover).addAll(closure.getItemSet());
          covers.add(potentialCover);
        }
      }
    }
    // Border elements that became a predecessor are now covered by this closure and leave the
    // border.
    m_iPredBorder.removeIf(borderElement -> covers.contains(borderElement.getItemSet()));
    m_iPredBorder.add(closure);
  }

  /**
   * Return the closure of an itemset among the processed closures.
   * @param itemSet the itemset for which we want to obtain the closure itemset
   * @return the first processed closure containing the itemset, or the universe
   * with an empty support set if there is none
   */
  public ItemClosure closureOf(Collection<String> itemSet) {
    ItemClosure closure = m_processedHash.get(itemSet);
    if (closure != null) {
      return closure;
    } else {
      // The scan follows processing order, that is decreasing support, so the first match is the
      // processed closure with the highest support that contains the itemset.
      for (ItemClosure processed : m_processed) {
        if (processed.getItemSet().containsAll(itemSet)) {
          return processed;
        }
      }
    }
    // no processed closure contains the itemset, so its closure is the
    // universe, with empty support
    Set<RowKey> emptySupportSet = Collections.emptySet();
    return new ItemClosure(m_closureMiner.getUniverse(), emptySupportSet);
  }

  /**
   * Collects all predecessors of a closure.
   * @param closure a closure
   * @return all its predecessors
   */
  public List<ItemClosure> allPredecessors(ItemClosure closure) {
    return allPredecessors(closure, Integer.MAX_VALUE);
  }

  /**
   * Collects all predecessors of a closure up to a maximum support.
   * @param closure a closure
   * @param maxSupport maximum support of returned predecessors
   * @return all its predecessors upto a maximum support
   */
  public List<ItemClosure> allPredecessors(ItemClosure closure,
    int maxSupport) {

    List<ItemClosure> predecessors = new ArrayList<>();
    // The closure must have been processed, otherwise m_edges has no entry for it.
    for (ItemClosure predecessor : m_edges.get(closure)) {
      if (predecessor.support() <= maxSupport) {
        predecessors.add(predecessor);
      }
    }
    List<ItemClosure> pending = new ArrayList<>(predecessors);
    Set<ItemClosure> newPredecessors = new HashSet<>();

    while (!pending.isEmpty()) {
      for (ItemClosure predecessor : pending) {
        for (ItemClosure prepredecessor : m_edges.get(predecessor)) {
          if (prepredecessor.support() <= maxSupport) {
            newPredecessors.add(prepredecessor);
          }
        }
      }
      // Removing already collected closures makes the loop stop on a shared or repeated ancestor
      // instead of revisiting it.
      newPredecessors.removeAll(predecessors);
      predecessors.addAll(newPredecessors);
      pending.clear();
      pending.addAll(newPredecessors);
      newPredecessors.clear();
    }
    return predecessors;
  }

  /**
   * @return the current boost threshold (reflects the minimum support ratio
   * between a closure and its first predecessor present in the reported output
   * stream)
   */
  public double getBoostThreshold() { return m_boostThreshold; }

  /**
   * Modifies the minimum boost. If the new boost threshold is lower than
   * current, resend those predecessors whose support ratio with the closure
   * they are predecessor of exceeds the new threshold.
   * @param boostThreshold new minimum support ratio to accept predecessors
   */
  public void setBoostThreshold(double boostThreshold) {

    // only if the new minimum boost is less restrictive
    if (boostThreshold < m_boostThreshold) {

      // new threshold lower limit
      m_boostThreshold = Math.max(boostThreshold, MINIMUM_BOOST);

      // send predecessors that fulfill threshold
      List<ItemClosure> rereserved = new ArrayList<>();
      for (ItemClosure reservedClosure : m_reserved) {
        // Reserved closures always have a recorded ratio, so the infinity fallback does not apply
        // to them.
        if (supportRatio(reservedClosure) >= m_boostThreshold) {
          m_ready.offer(reservedClosure);
        } else {
          rereserved.add(reservedClosure);
        }
      }

      // update reserved
      m_reserved.clear();
      m_reserved.addAll(rereserved);

    } else {
      // An equal value is also rejected, because the threshold can only be lowered.
      throw new InvalidParameterException(
        "New threshold must be lower than current.");
    }
  }

  /**
   * @return whether the boost threshold was already set to the minimum and thus
   * no more rules with higher support can be found using this closure
   * representation
   */
  public boolean boostThresholdIsMinimal() {
    if (m_boostThreshold <= MINIMUM_BOOST) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * @return the support ratio of a processed closure with its successor in
   * predecessor lattice traverse order. Positive infinity is returned if
   * closure has not yet been processed.
   */
  public double supportRatio(ItemClosure closure) {
    if (m_supportRatios.containsKey(closure)) {
      return m_supportRatios.get(closure);
    } else {
      return Double.POSITIVE_INFINITY;
    }
  }
}
