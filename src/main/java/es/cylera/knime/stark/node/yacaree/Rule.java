package es.cylera.knime.stark.node.yacaree;

import java.security.InvalidParameterException;
import java.util.HashSet;
import java.util.Set;

/**
 * Positive class association rule representation.
 * 
 */
public class Rule implements Comparable<Rule> {

  /** Rule antecedent. */
  private final ItemClosure m_antecedent;

  /** Rule consequent. */
  private final ItemClosure m_consequent;

  /** Confidence boost. */
  private double m_confidenceBoost;

  /** Rule lift. */
  private double m_lift;

  /**
   * Creates a rule from a closure that derives from the antecedent.
   * @param antecedent the subset of the closure to use as condition in the rule
   * @param consequent another closure that completes the full rule
   */
  public Rule(ItemClosure antecedent, ItemClosure consequent) {
    // The consequent must be a strict superset, so the consequent part of the rule is never empty.
    if (
      consequent.getItemSet().size() > antecedent.getItemSet().size() &&
        consequent.getItemSet().containsAll(antecedent.getItemSet()))
    {
      m_antecedent = antecedent;
      m_consequent = consequent;
      m_confidenceBoost = 0;
      m_lift = 0;
    } else {
      throw new InvalidParameterException(
        "Antecedent must be a subset of consequent.");
    }
  }

  /**
   * @return antecedent
   */
  public ItemClosure getAntecedentClosure() { return m_antecedent; }

  /**
   * @return consequent
   */
  public ItemClosure getConsequentClosure() { return m_consequent; }

  /**
   * @return antecedent item set
   */
  public Set<String> antecedentItemSet() {
    return getAntecedentClosure().getItemSet();
  }

  /**
   * @return consequent item set
   */
  public Set<String> consequentItemSet() {
    Set<String> consequentItemSet =
      new HashSet<>(getConsequentClosure().getItemSet());
    consequentItemSet.removeAll(antecedentItemSet());
    return consequentItemSet;
  }

  /**
   * @return support
   */
  public int support() { return m_consequent.support(); }

  /**
   * @return confidence
   */
  public double confidence() {
    // The antecedent is a subset, so its support is at least the consequent's and the confidence
    // lies in [0, 1]. If the antecedent has support 0, this gives NaN.
    return m_consequent.support() / (double) m_antecedent.support();
  }

  /**
   * @return confidence boost
   */
  public double getConfidenceBoost() { return m_confidenceBoost; }

  /**
   * @param confidenceBoost confidence boost to set
   */
  public void setConfidenceBoost(double confidenceBoost) {
    m_confidenceBoost = confidenceBoost;
  }

  /**
   * @return lift
   */
  public double getLift() { return m_lift; }

  /**
   * @param lift lift to set
   */
  public void setLift(double lift) { m_lift = lift; }

  @Override
  public int hashCode() {
    // The hash is built from both closure hashes, which depend only on itemsets, so it agrees with
    // equals.
    return (getAntecedentClosure().hashCode() + "-" +
      getConsequentClosure().hashCode()).hashCode();
  }

  @Override
  public boolean equals(Object o) {
    if (o == null || !(o instanceof Rule) ||
      hashCode() != o.hashCode()) {
      return false;
    }
    Rule rule = (Rule) o;
    return getAntecedentClosure().equals(rule.getAntecedentClosure()) &&
      getConsequentClosure().equals(rule.getConsequentClosure());
  }

  /**
   * Ordering is by support only, so rules with equal support compare as 0 even when they are not
   * equal.
   */
  @Override
  public int compareTo(Rule rule) {
    int mySupport = support();
    int otherSupport = rule.support();
    // orders by decreasing support
    if (mySupport > otherSupport) {
      return -1;
    } else if (mySupport < otherSupport) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public String toString() {

    String antecedentString = "";
    for (String item : antecedentItemSet()) {
      // The antecedent items are each followed by a space and the consequent items each preceded
      // by one, which gives, for example, "a b -> c".
      antecedentString = antecedentString + item + " ";
    }
    String consequentString = "";
    for (String item : consequentItemSet()) {
      consequentString = consequentString + " " + item;
    }

    return String.format("%s->%s (supp: %d, conf: %.3f, cboost: %1.3f)",
      antecedentString, consequentString, support(),
      confidence(), getConfidenceBoost());
  }
}
