package es.cylera.knime.stark.node.yacaree;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.PriorityQueue;
import java.util.Set;

import org.knime.core.data.RowKey;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;

/**
 * Processor that enumerates all closures in a given transactions structure that
 * have a given support value.
 * 
 */
public class ClosureMiner implements Iterator<ItemClosure> {

  /** Transactions to be used for rule mining. */
  private final Map<RowKey, Set<String>> m_transactions;

  /** Execution context to enable cancellation of processing. */
  private final ExecutionContext m_exec;

  /** Universe of itemsets. */
  private final List<String> m_universe;

  /** Current support threshold. */
  private int m_supportThreshold;

  /**
   * Closures ordered by decreasing support that still remain to be returned by
   * the iterator interface.
   */
  private final PriorityQueue<ItemClosure> m_closures;

  /** Transaction singletons. */
  private final List<ItemClosure> m_singletons;

  /** Computed closures that can be used for pruning purposes. */
  private final Set<ItemClosure> m_computed;

  /** Last support value, to be used when increasing the support threshold. */
  private int m_lastSupport;

  /** Management point for memory measurement purposes. */
  private final MemoryMXBean m_memoryBean;

  /**
   * Minimum available memory ratio (available/max) that makes the algorithm
   * increase the support threshold.
   */
  private static final double MEMORY_THRESHOLD = 0.75;

  /**
   * Maximum number of closures stored in the difference queue before raising
   * the support threshold.
   */
  private static final int CLOSURES_QUEUE_LIMIT = 8192;

  /**
   * Creates a closure miner using a relative support value
   * @param transactions transactions to be used to compute rules
   * @param relativeSupportThreshold threshold to filter rules, whose support
   * represent the number of transactions by which the rule was generated. Must
   * be between 0.0 and 1.0, representing 0 and 100% of the transactions
   * @param exec execution context of the node that needs to be notified of
   * cancellation and that we will tell about the current state of the algorithm
   */
  public ClosureMiner(Map<RowKey, Set<String>> transactions,
    double relativeSupportThreshold, ExecutionContext exec) {

    // The cast truncates toward zero, so a ratio of 0.5 over 7 transactions gives an absolute
    // threshold of 3. The range check only runs after the delegated constructor has already
    // scanned every transaction.
    this(transactions,
      (int) (transactions.size() * relativeSupportThreshold), exec);
    if (relativeSupportThreshold < 0.0 || relativeSupportThreshold > 1.0) {
      throw new InvalidParameterException(
        "Relative support must be between 0.0 and 1.0.");
    }
  }

  /**
   * Creates a closure miner using an absolute support value
   * @param transactions transactions to be used to compute rules
   * @param supportThreshold threshold to filter rules, whose support represent
   * the number of transactions by which the rule was generated
   * @param exec execution context of the node that needs to be notified of
   * cancellation and that we will tell about the current state of the algorithm
   */
  public ClosureMiner(Map<RowKey, Set<String>> transactions,
    int supportThreshold, ExecutionContext exec) {

    // The map is kept by reference, and combineClosures reads it on every call, so it must not
    // change while mining runs.
    m_transactions = transactions;
    m_supportThreshold = supportThreshold;
    m_lastSupport = 0;
    m_exec = exec;
    m_memoryBean = ManagementFactory.getMemoryMXBean();

    // obtain singletons and the universe of items
    Map<String, Set<RowKey>> singletonsMap = new HashMap<>();
    List<RowKey> allRows = new ArrayList<>(transactions.size());
    for (Map.Entry<RowKey, Set<String>> entry : transactions.entrySet()) {
      try {
        // Cancellation is polled once per transaction so that a long scan of a large table can be
        // stopped.
        exec.checkCanceled();
      } catch (CanceledExecutionException e) {
        // rethrow as unchecked exception, since the iterator interface cannot
        // declare checked exceptions
        throw new IllegalStateException();
      }
      allRows.add(entry.getKey());
      for (String currentItem : entry.getValue()) {
        // This builds the inverted index from each item to the set of rows that contain it, which
        // is the item's support set.
        if (!singletonsMap.containsKey(currentItem)) {
          singletonsMap.put(currentItem, new HashSet<RowKey>());
        }
        singletonsMap.get(currentItem).add(entry.getKey());
      }
    }
    m_universe = Collections
      .unmodifiableList(new ArrayList<>(singletonsMap.keySet()));

    // determine if the empty set is an exact closure (only valid if no singleton
    // appears in all transactions)
    boolean emptyIsClosure = true;

    // determine singletons
    m_singletons = new ArrayList<>();
    Set<String> itemSet = new HashSet<>();
    for (String item : singletonsMap.keySet()) {
      Set<RowKey> supportSet = singletonsMap.get(item);
      // Items below the threshold never seed a closure, although they still belong to the
      // universe.
      if (supportSet.size() >= m_supportThreshold) {
        itemSet.add(item);
        // An item present in every row is in the closure of the empty itemset, so the empty set is
        // not closed by itself.
        if (supportSet.size() == transactions.size()) {
          emptyIsClosure = false;
        }
        // This closes the singleton: every item whose rows include all rows of this item is added.
        // The item matches itself, so itemSet is never empty here.
        for (String otherItem : singletonsMap.keySet()) {
          Set<RowKey> otherSupportSet = singletonsMap.get(otherItem);
          if (otherSupportSet.containsAll(supportSet)) {
            itemSet.add(otherItem);
          }
        }
        ItemClosure closure = new ItemClosure(itemSet, supportSet);
        // check that we have not seen the closure already
        if (!m_singletons.contains(closure)) {
          m_singletons.add(closure);
        }
        // itemSet is reused across iterations. This works because ItemClosure copies it in its
        // constructor.
        itemSet.clear();
      }
    }
    // Sorting by decreasing support fixes the order in which next() later combines each closure
    // with the singletons.
    Collections.sort(m_singletons);
    YacareeNodeModel.LOGGER.info(new StringBuilder("Found ")
      .append(m_singletons.size()).append(" singleton based closures.")
      .toString());

    // init processor structures
    m_closures = new PriorityQueue<>(m_singletons);
    // The empty closure has every row as support, so it sorts first and is returned before any
    // singleton.
    if (emptyIsClosure) {
      Set<String> emptyItemSet = Collections.emptySet();
      m_closures.add(new ItemClosure(emptyItemSet, allRows));
    }
    // Seeding the pruning set with the initial queue stops any combination from re-queuing a
    // closure that has already been found.
    m_computed = new HashSet<>(m_closures);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean hasNext() {
    return !m_closures.isEmpty();
  }

  /**
   * 
   * {@inheritDoc}
   */
  @Override
  public ItemClosure next() {
    if (hasNext()) {
      // get next closure
      ItemClosure closure = m_closures.poll();
      // The queue is polled by decreasing support, so m_lastSupport never increases.
      // halveClosuresQueue relies on this as the lowest support already returned.
      m_lastSupport = closure.support();

      // combine closure with singletons to produce new closures
      for (ItemClosure singleton : m_singletons) {
        try {
          m_exec.checkCanceled();
        } catch (CanceledExecutionException e) {
          // rethrow as unchecked exception, since the iterator interface
          // cannot declare checked exceptions
          throw new IllegalStateException();
        }
        // The singleton's support is checked again because the threshold may have been raised
        // after the singletons were built. Singletons already inside the closure would only
        // reproduce it.
        if (singleton.support() >= m_supportThreshold &&
          !closure.getItemSet().containsAll(singleton.getItemSet())) {
          ItemClosure newClosure = combineClosures(closure, singleton);
          // Equality is by itemset, so the same closure reached through different singletons is
          // queued only once.
          if (newClosure != null && !m_computed.contains(newClosure)) {
            m_closures.add(newClosure);
            m_computed.add(newClosure);
          }
        }
      }

      // memory management for large dataset enumeration
      while (isMemoryLow() && !m_closures.isEmpty()) {
        halveClosuresQueue();
      }

      return closure;
    } else {
      throw new NoSuchElementException();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void remove() { throw new UnsupportedOperationException(); }

  /**
   * @return universe of items
   */
  public List<String> getUniverse() { return m_universe; }

  /** @return singletons */
  public List<ItemClosure> getSingletons() { return m_singletons; }

  /**
   * Combines two closures to obtain a third.
   * @param cl1 a closure
   * @param cl2 another closure
   * @return the closure resulting as support set-intersection and
   * itemset reconstruction, or null if the resulting support is below the
   * support threshold
   */
  private ItemClosure combineClosures(ItemClosure cl1, ItemClosure cl2) {
    Set<RowKey> supportSet = new HashSet<>(cl1.getSupportSet());
    // The support of the union of the two itemsets is the intersection of their row sets.
    supportSet.retainAll(cl2.getSupportSet());
    if (supportSet.size() >= m_supportThreshold) {
      Set<String> itemSet;
      // With a threshold of 0, an empty intersection can pass. Its closure is then the whole
      // universe, since no row limits it.
      if (supportSet.size() != 0) {
        itemSet = new HashSet<>();
        Iterator<RowKey> supportSetIt = supportSet.iterator();
        // Start from the items of one supporting row and intersect with each other row. The result
        // is the set of items common to all supporting rows.
        RowKey currentTransaction = supportSetIt.next();
        for (String currentItem : m_transactions.get(currentTransaction)) {
          itemSet.add(currentItem);
        }
        while (supportSetIt.hasNext()) {
          currentTransaction = supportSetIt.next();
          itemSet.retainAll(m_transactions.get(currentTransaction));
        }
      } else {
        itemSet = new HashSet<>(m_universe);
      }
      return new ItemClosure(itemSet, supportSet);
    } else {
      return null;
    }
  }

  /**
   * Remove or increment closure support according to last obtained support
   * value, in order to halve the closures queue.
   */
  private void halveClosuresQueue() {

    // those that will remain unconditionally, since we know for sure
    // that their support is higher than the new threshold
    int half = m_closures.size() / 2;
    // Fewer than two closures are left, so everything is dropped and the threshold becomes the
    // last returned support.
    if (half > 0) {
      List<ItemClosure> assuredElements = new LinkedList<>();
      int assuredSupport = m_lastSupport;
      List<ItemClosure> potentialElements = new LinkedList<>();
      // The head of the queue has the highest pending support. Closures are moved into the assured
      // list one whole support level at a time.
      int potentialSupport = m_closures.peek().support();
      if (assuredSupport > m_supportThreshold) {
        ItemClosure closure = null;
        for (int i = 0; i < half &&
          potentialSupport > m_supportThreshold; i++) {
          closure = m_closures.poll();
          // A drop in support means the previous level is complete, so it becomes assured and the
          // tracked level moves down.
          if (closure.support() < potentialSupport) {
            assuredElements.addAll(potentialElements);
            potentialElements.clear();
            assuredSupport = potentialSupport;
            potentialSupport = closure.support();
          }
          potentialElements.add(closure);
        }

        // if there are elements whose support is higher than the threshold, we
        // add them plus all those that match their support, since we have not
        // finished iterating through them (we had not reached the last support
        // value before breaking)
        if (potentialSupport > m_supportThreshold) {
          // Drain the rest of the current level so that no closure with equal support is split
          // between kept and dropped.
          while (!m_closures.isEmpty() &&
            m_closures.peek().support() >= potentialSupport) {
            potentialElements.add(m_closures.poll());
          }

          // if there is something left in the queue (potential elements whose
          // support was not lower than the threshold)
          if (!m_closures.isEmpty()) {
            // If draining emptied the queue, the last level is dropped instead of kept, so the
            // queue still shrinks.
            assuredElements.addAll(potentialElements);
            assuredSupport = potentialSupport;
          }
        }
      }
      m_closures.clear();
      m_closures.addAll(assuredElements);
      // The new threshold equals the lowest support kept. Later combinations below it are
      // rejected.
      m_supportThreshold = assuredSupport;
    } else {
      m_closures.clear();
      m_supportThreshold = m_lastSupport;
    }

    // give memory information
    double thresholdRatio = (double) m_supportThreshold /
      m_transactions.size();
    MemoryUsage heapUsage = m_memoryBean.getHeapMemoryUsage();
    // Bytes are converted to MiB. getMax may be -1 when no limit is defined, which prints as 0.
    long usedMegas = heapUsage.getUsed() / 1048576;
    long totalMegas = heapUsage.getMax() / 1048576;
    YacareeNodeModel.LOGGER.info(String.format(
      "Support threshold increased to %d (%.2f%%), now using %dMB out of " +
        "%dMB.", m_supportThreshold, thresholdRatio * 100.0, usedMegas,
      totalMegas));

    // GC hint
    Runtime.getRuntime().gc();
  }

  /**
   * Determine if the closures queue has grown beyond its size limit.
   * @return true if the queue holds more closures than the limit
   */
  private boolean isMemoryLow() {
    // Despite the name, only the queue length is checked here. MEMORY_THRESHOLD is not consulted.
    if (m_closures.size() > CLOSURES_QUEUE_LIMIT) {
      return true;
    } else {
      return false;
    }
  }

}
