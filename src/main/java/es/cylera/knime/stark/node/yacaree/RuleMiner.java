package es.cylera.knime.stark.node.yacaree;

import java.util.ArrayList;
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
 * Implements an iterator over the set of association rules that can be inferred from a set
 * of transactions. 
 */
public class RuleMiner implements Iterator<Rule> {

    /**
     * Number of transactions in the set.
     */
    private final int m_numTransactions;
    
    /**
     * Minimum required confidence value.
     */
    private final double m_confidenceThreshold;
    
    /**
     * Execution context (for cancellation).
     */
    private final ExecutionContext m_exec;
    
    /**
     * The number of rules returned so far.
     */
    private int m_numRules;
    
    /**
     * Maximum number of rules to return.
     */
    private final int m_maxRules;
    
    /**
     * The rules that are ready to be returned.
     */
    private final Queue<Rule> m_ready;
    
    /**
     * The rules that cannot be returned yet.
     */
    private final List<Rule> m_reserved;
    
    /**
     * The closed itemsets lattice that supports the algorithm.
     */
    private final Lattice m_lattice;
    
    /**
     * The number of lift values discovered so far from antecedents composed of only one item.
     */
    private int m_numLifts;
    
    /**
     * The sum of all lift values discovered so far from antecedents composed of only one item.
     * Used to dynamically adjust the value of the confidence boost threshold.
     */
    private double m_sumLifts;
    
    /**
     * Accounts for lift values from the itemsets that have not been scanned yet during rule
     * generation, to avoid excessive confidence boost threshold adjustments.
     */
    private static final int SAFETY_MARGIN = 5;
    
    /**
     * The minimum order of magnitude of changes in the confidence boost threshold. 
     */
    private static final double BOOST_MIN_STEP = 0.001;
    
    /**
     * Standard constructor.
     * @param transactions The set of transactions to process.
     * @param supportThreshold The minimum absolute support threshold to apply.
     * @param confidenceThreshold The minimum confidence threshold to apply.
     * @param exec The execution context (for cancellation).
     */
    public RuleMiner(final Map<RowKey, Set<String>> transactions, final int supportThreshold,
                     final double confidenceThreshold, final ExecutionContext exec) {
        
        // Delegating with Integer.MAX_VALUE means no rule cap.
        this(transactions, supportThreshold, confidenceThreshold, Integer.MAX_VALUE, exec);
    }

    /**
     * Standard constructor.
     * @param transactions The set of transactions to process.
     * @param supportThreshold The minimum absolute support threshold to apply.
     * @param confidenceThreshold The minimum confidence threshold to apply.
     * @param maxRules The maximum number of rules to return.
     * @param exec The execution context (for cancellation).
     */
    public RuleMiner(final Map<RowKey, Set<String>> transactions, final int supportThreshold,
                     final double confidenceThreshold, final int maxRules, 
                     final ExecutionContext exec) {
        
        m_numTransactions = transactions.size();
        m_confidenceThreshold = confidenceThreshold;
        m_exec = exec;
        m_numRules = 0;
        m_ready = new LinkedList<Rule>();
        m_reserved = new ArrayList<Rule>();
        m_maxRules = maxRules;
        // The lattice is built eagerly here, so construction scans all transactions and may take
        // long; the same context is passed so that build can be cancelled.
        m_lattice = new Lattice(transactions, supportThreshold, exec);
        m_numLifts = 0;
        m_sumLifts = 0;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean hasNext() {

        // once m_maxRules rules have been returned, iteration ends
        if (m_numRules >= m_maxRules) {
            return false;
        }

        // Loop until at least one rule is ready, because a scanned closure may yield no rules or
        // only reserved ones; an empty ready queue with an exhausted lattice ends iteration.
        while (m_ready.isEmpty() && m_lattice.hasNext()) {

            // scan further closed itemset in the lattice
            ItemClosure consequent = m_lattice.next();
            
            // compute the maximum support the antecedent may have
            int maxSupport = (int)(consequent.support() / m_confidenceThreshold);
            
            // generate the necessary rules
            for (ItemClosure antecedent : m_lattice.allPredecessors(consequent, maxSupport)) {
                
                // Iterator methods cannot throw checked exceptions, so cancellation is wrapped as
                // IllegalStateException; the node model turns it back into
                // CanceledExecutionException.
                try {
                    m_exec.checkCanceled();
                } catch (CanceledExecutionException e) {
                    throw new IllegalStateException();
                }

                Rule rule = new Rule(antecedent, consequent);
                
                // compute the rule lift
                double lift = 
                        rule.confidence() * m_numTransactions / 
                        m_lattice.closureOf(rule.consequentItemSet()).support();

                rule.setLift(lift);
                
                // adapt the confidence boost threshold
                if (antecedent.getItemSet().size() == 1 && 
                    !m_lattice.boostThresholdIsMinimal() && 
                    lift > 1 && lift < m_lattice.getBoostThreshold()) {
                    
                    m_numLifts++;
                    m_sumLifts += lift;
                    
                    // safety margin: assume that unseen itemsets in the lattice will have a lift
                    // equal to the current threshold
                    int numLifts = m_numLifts + SAFETY_MARGIN;
                    // Padding with five phantom lifts at the current threshold damps early drops.
                    // Example: threshold 1.5 and one lift 1.1 give (1.1 + 5*1.5)/6 = 1.433.
                    double sumLifts = m_sumLifts + SAFETY_MARGIN * m_lattice.getBoostThreshold();
                    double newBoostThreshold = sumLifts / numLifts;
                    
                    // Changes smaller than BOOST_MIN_STEP are ignored so reserved rules are not
                    // rescanned for negligible moves.
                    if (newBoostThreshold <= m_lattice.getBoostThreshold() - BOOST_MIN_STEP) { 
                        
                        // update the value of the threshold
                        m_lattice.setBoostThreshold(newBoostThreshold);
                        
                        // move reserved rules that are now eligible to ready rules
                        List<Rule> rereserved = new ArrayList<Rule>();
                        // Reserved rules that now reach the lowered threshold become ready; the
                        // rest stay reserved, keeping their relative order.
                        for (Rule reservedRule : m_reserved) {
                            if (reservedRule.getConfidenceBoost() >= m_lattice.getBoostThreshold()) {
                                m_ready.offer(reservedRule);
                            } else {
                                rereserved.add(reservedRule);
                            }
                        }
                        
                        m_reserved.clear();
                        m_reserved.addAll(rereserved);
                        
                    }

                    // This is logged whenever a lift was counted, even if the threshold did not
                    // actually change.
                    YacareeNodeModel.LOGGER.info(String.format("Confidence boost threshold lowered to %.3f.",
                                                               m_lattice.getBoostThreshold()));

                }
                
                // Rules failing checkRule are dropped for good; rules that pass but fall below the
                // current boost threshold are held in case the threshold is lowered later.
                if (checkRule(rule)) {
                    if (rule.getConfidenceBoost() >= m_lattice.getBoostThreshold()) {
                        m_ready.offer(rule);        
                    } else {
                        m_reserved.add(rule);
                    }
                    
                }
                
            }
            
        }

        // Any reserved rules still below the threshold when the lattice is exhausted are never
        // returned.
        return !m_ready.isEmpty();
        
    }

    /**
     * {@inheritDoc}
     */
    public Rule next() {
        
        // next() relies on hasNext() to fill the queue, so calling it without hasNext() still
        // works.
        if (hasNext()) {
            m_numRules++;
            return m_ready.poll();
        } else {
            throw new NoSuchElementException();
        }

    }

    /**
     * Not implemented.
     */
    public void remove() {

        throw new UnsupportedOperationException();
        
    }
    
    /**
     * Verifies if a rule fulfills all the requirements to be output (confidence boost, etc.).
     * @param rule The rule to check.
     * @return Whether the rule may be output.
     */
    private boolean checkRule(final Rule rule) {

        // if the rule is redundant, it means that either the supports are unknown or
        // every usable rule will have confidence boost equal to 1
        if (Double.isInfinite(m_lattice.supportRatio(rule.getConsequentClosure()))) {
            
            // remove the rule
            return false;
            
        }
        
        // Starts at negative infinity so the first predecessor always sets the maximum.
        double higherPreConfidence = Double.NEGATIVE_INFINITY;
        double confidence = rule.confidence();
        
        // confidence boost computation using the direct subrules
        double confidenceBoost = 0;
        boolean thereArePreds = false;
        // Boost is this rule's confidence over the best confidence of the subrules formed from
        // each direct predecessor of the antecedent, with the antecedent's lost items moved into
        // the consequent.
        for (ItemClosure preAntecedent : m_lattice.allPredecessors(rule.getAntecedentClosure())) {
            
            thereArePreds = true;
            
            // create the subrule
            Set<String> consequentItemSet = new HashSet<String>(rule.consequentItemSet());
            consequentItemSet.addAll(preAntecedent.getItemSet());
            ItemClosure preConsequent = m_lattice.closureOf(consequentItemSet);
            Rule preRule = new Rule(preAntecedent, preConsequent);
            
            // compute its confidence boost
            double preConfidence = preRule.confidence();
            if (preConfidence > higherPreConfidence) {
                higherPreConfidence = preConfidence;
                confidenceBoost = confidence / higherPreConfidence;
            
                // Early exit: the boost can only fall as higherPreConfidence grows, so once it is
                // under the minimum boost the rule is rejected; the partial boost is recorded anyway.
                if (confidenceBoost < Lattice.MINIMUM_BOOST) {
                    rule.setConfidenceBoost(confidenceBoost);
                    return false;
                }
            }

        }

        // bound the confidence boost with the support ratio of the consequent closure
        if (thereArePreds) {
            // The final boost is capped by the consequent closure's support ratio; with no
            // predecessors that ratio alone is the boost.
            confidenceBoost = 
                    Math.min(confidenceBoost, m_lattice.supportRatio(rule.getConsequentClosure()));
        } else {
            confidenceBoost = m_lattice.supportRatio(rule.getConsequentClosure());
        }

        rule.setConfidenceBoost(confidenceBoost);
        
        // Lattice.MINIMUM_BOOST is the fixed floor for boost, independent of the adaptive lattice
        // threshold, which is applied by the caller.
        if (rule.getConfidenceBoost() >= Lattice.MINIMUM_BOOST) {
            return true;
        } else {
            return false;
        }
        
    }
    
}
