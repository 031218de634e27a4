/*
 * Tests the mining classes on small sets of transactions, each written as a string of one-letter
 * items and keyed Row0, Row1 and so on by row position. A miner is built from these transactions,
 * an absolute or relative support threshold and the shared execution context. The closures helper
 * drains it and asserts that supports never rise. The tests then compare the closed itemsets,
 * lattice predecessors, boost threshold changes and rule limits with values worked out by hand.
 */
package es.cylera.knime.stark.node.yacaree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.knime.core.data.RowKey;
import org.knime.core.node.ExecutionContext;

/**
 * The mining rules that the node rests on.
 */
class MiningTest {

    /**
     * Shared by every miner in this class; no test here cancels it, so its cancel checks never
     * throw.
     */
    private final ExecutionContext m_exec = new ExecutionContext();

    /** @return the transactions, one a string of one-letter items, such as "ab" */
    private static Map<RowKey, Set<String>> transactions(final String... rows) {
        Map<RowKey, Set<String>> transactions = new HashMap<RowKey, Set<String>>();
        for (int i = 0; i < rows.length; i++) {
            // Keys follow position: the third string becomes Row2. Order is lost in the HashMap,
            // so tests only rely on which keys exist.
            transactions.put(RowKey.createRowKey(i), items(rows[i]));
        }
        return transactions;
    }

    private static Set<String> items(final String items) {
        // An empty string is handled apart because "".split("") returns one empty string, which
        // would make "" an item; "abc" gives {a, b, c}.
        return new HashSet<String>(Arrays.asList(items.isEmpty() ? new String[0] : items.split("")));
    }

    /** @return each closure's items with its support, checking that support never rises */
    private static Map<Set<String>, Integer> closures(final ClosureMiner miner) {
        // A repeated itemset would overwrite its earlier entry. The Map.of comparisons ignore the
        // insertion order kept here.
        Map<Set<String>, Integer> closures = new LinkedHashMap<Set<String>, Integer>();
        // Starting at the largest int lets the first closure pass whatever its support.
        int lastSupport = Integer.MAX_VALUE;
        while (miner.hasNext()) {
            ItemClosure closure = miner.next();
            assertTrue(closure.support() <= lastSupport, "decreasing support");
            lastSupport = closure.support();
            closures.put(closure.getItemSet(), closure.support());
        }
        return closures;
    }

    @Test
    void closureMinerFindsClosedItemsetsAndSupports() {
        // a is in every transaction, so the empty set is not closed
        assertEquals(Map.of(items("a"), 3, items("ab"), 2, items("ac"), 2, items("abc"), 1),
                     closures(new ClosureMiner(transactions("ab", "ac", "abc"), 1, m_exec)));
        // No item is in all three rows, so the empty set is closed with support 3; a is in Row0
        // and Row2, so its support is 2.
        assertEquals(Map.of(items(""), 3, items("a"), 2, items("b"), 2, items("ab"), 1),
                     closures(new ClosureMiner(transactions("a", "b", "ab"), 1, m_exec)));
        // With threshold 2, ab (support 1, only Row2) drops out, and nothing else changes.
        assertEquals(Map.of(items(""), 3, items("a"), 2, items("b"), 2),
                     closures(new ClosureMiner(transactions("a", "b", "ab"), 2, m_exec)));
    }

    @Test
    void closureMinerRefusesRelativeSupportOutsideZeroToOne() {
        // Relative thresholds must lie from 0 to 1, so both 1.5 and -0.1 are refused.
        assertThrows(InvalidParameterException.class,
                     () -> new ClosureMiner(transactions("ab"), 1.5, m_exec));
        assertThrows(InvalidParameterException.class,
                     () -> new ClosureMiner(transactions("ab"), -0.1, m_exec));
        // 0.75 of 4 transactions gives an absolute threshold of 3
        assertEquals(Map.of(items(""), 4, items("a"), 3, items("b"), 3),
                     closures(new ClosureMiner(transactions("ab", "ab", "a", "b"), 0.75, m_exec)));
    }

    @Test
    void closureMinerRaisesSupportWhenTooManyClosuresWait() {
        // transaction i lacks item i alone, so each of the 2^15 itemsets is closed
        String all = "abcdefghijklmno";
        String[] rows = new String[all.length()];
        for (int i = 0; i < rows.length; i++) {
            // For i = 0 this gives "bcdefghijklmno". An itemset of k items is then in the 15 - k
            // rows that lack none of them.
            rows[i] = all.substring(0, i) + all.substring(i + 1);
        }
        Map<Set<String>, Integer> closures = closures(new ClosureMiner(transactions(rows), 1, m_exec));
        // Fewer than the 2^15 - 1 itemsets with support of at least 1 came out, so the threshold
        // went up during mining.
        assertTrue(closures.size() < (1 << 15) - 1, "closures: " + closures.size());
        // The 15 itemsets of 14 items have support 1, and every one of them was dropped.
        assertTrue(closures.values().stream().allMatch(support -> support > 1));
        // raising the threshold keeps whole support levels: C(15, s) closures have support s
        for (int support : new HashSet<Integer>(closures.values())) {
            long count = closures.values().stream().filter(s -> s == support).count();
            // The product of (16 - k) / k for k from 1 to s is C(15, s), and each step stays
            // exact: for s = 2, 1*15/1 = 15, then 15*14/2 = 105.
            assertEquals(LongStream.rangeClosed(1, support).reduce(1, (c, k) -> c * (16 - k) / k), count,
                         "closures of support " + support);
        }
    }

    @Test
    void latticeGivesPredecessorsAndOnlyLowersTheBoostThreshold() {
        Lattice lattice = new Lattice(transactions("ab", "ac", "abc"), 1, m_exec);
        // The lattice is drained before it is queried.
        while (lattice.hasNext()) {
            lattice.next();
        }
        ItemClosure abc = lattice.closureOf(items("abc"));
        assertEquals(Set.of(lattice.closureOf(items("a")), lattice.closureOf(items("ab")),
                            lattice.closureOf(items("ac"))),
                     new HashSet<ItemClosure>(lattice.allPredecessors(abc)));
        // With the extra argument 2, a is left out and only ab and ac remain.
        assertEquals(Set.of(lattice.closureOf(items("ab")), lattice.closureOf(items("ac"))),
                     new HashSet<ItemClosure>(lattice.allPredecessors(abc, 2)));

        double threshold = lattice.getBoostThreshold();
        // Both the current threshold and any higher value are refused.
        assertThrows(InvalidParameterException.class, () -> lattice.setBoostThreshold(threshold));
        assertThrows(InvalidParameterException.class, () -> lattice.setBoostThreshold(threshold + 1));
        assertFalse(lattice.boostThresholdIsMinimal());
        // Asking for 1.0 leaves the threshold at MINIMUM_BOOST, and after that it counts as
        // minimal.
        lattice.setBoostThreshold(1.0);
        assertEquals(Lattice.MINIMUM_BOOST, lattice.getBoostThreshold());
        assertTrue(lattice.boostThresholdIsMinimal());
    }

    @Test
    void ruleNeedsAStrictSubsetAsAntecedent() {
        ItemClosure a = new ItemClosure(items("a"), Set.of(RowKey.createRowKey(0)));
        ItemClosure ab = new ItemClosure(items("ab"), Set.of(RowKey.createRowKey(0)));
        ItemClosure bc = new ItemClosure(items("bc"), Set.of(RowKey.createRowKey(0)));
        // The antecedent must be a strict subset of the consequent closure. Equal sets, a larger
        // set and the non-subset a of bc are all refused.
        assertThrows(InvalidParameterException.class, () -> new Rule(ab, ab));
        assertThrows(InvalidParameterException.class, () -> new Rule(ab, a));
        assertThrows(InvalidParameterException.class, () -> new Rule(a, bc));
        // The consequent items are the closure's items minus the antecedent's: ab minus a gives b.
        assertEquals(items("b"), new Rule(a, ab).consequentItemSet());
    }

    @Test
    void ruleMinerStopsAtItsRuleCap() {
        // b: bread, m: milk, u: butter, j: jam
        Map<RowKey, Set<String>> baskets = transactions("bm", "bum", "bu", "bum", "m", "buj");
        // Uses absolute support 2 and confidence 0.5, with no cap on rules.
        RuleMiner uncapped = new RuleMiner(baskets, 2, 0.5, m_exec);
        Rule first = uncapped.next();
        assertTrue(uncapped.hasNext());
        // The extra argument 1 caps it at one rule. That rule equals the uncapped first rule, and
        // then next throws.
        RuleMiner capped = new RuleMiner(baskets, 2, 0.5, 1, m_exec);
        assertEquals(first, capped.next());
        assertFalse(capped.hasNext());
        assertThrows(NoSuchElementException.class, capped::next);
    }

}
