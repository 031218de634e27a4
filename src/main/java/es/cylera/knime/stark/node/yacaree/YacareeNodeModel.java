/*
 * Turns one input table into association rules and writes them as two output tables. configure
 * checks that the chosen column holds collections and builds the output specs, which execute
 * reuses from the field. execute turns each row's collection into a set of item strings keyed by
 * row key, derives one support count from the absolute and relative settings, and pulls every rule
 * from RuleMiner. It then sorts the rules in descending order by confidence or by confidence boost
 * and writes each rule both as a structured row and as a text row under the same key. The six
 * settings models are saved, validated and loaded together under the keys the dialog also uses.
 */
package es.cylera.knime.stark.node.yacaree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowKey;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.data.collection.SetCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * This is the model implementation of Yacaree.
 * <p><b>(Y)</b>et <b>A</b>nother <b>C</b>lass <b>A</b>ssociation <b>R</b>ul<b>E</b> 
 * <b>E</b>xtractor</p>
 * <p>Finds a set of classification rules that satisfy the given confidence and support 
 * thresholds in a transactional database.</p>
 */
public class YacareeNodeModel extends NodeModel {
    
    /**
     * Logging service.
     */
    static final NodeLogger LOGGER =
        NodeLogger.getLogger(YacareeNodeModel.class);
    
    /**
     * The output data table specification.
     */
    private DataTableSpec[] m_outSpec;
    
    /**
     * Shared with the dialog, so both start from the same value.
     */
    static final double DEFAULT_CONFIDENCE_THRESHOLD = 0.66;
    
    static final int DEFAULT_ABSOLUTE_SUPPORT_THRESHOLD = 5;
    
    /**
     * With 0 the relative threshold yields 0 rows, so by default only the absolute threshold takes
     * effect.
     */
    static final double DEFAULT_RELATIVE_SUPPORT_THRESHOLD = 0; 
    
    /**
     * Unique identifier for the item set column config.
     */
    static final String CFGKEY_ITEMSET_COLUMN = "ItemSetColumn";
    
    /**
     * The selected item set column.
     */
    private final SettingsModelString m_itemSetColumn =
        new SettingsModelString(CFGKEY_ITEMSET_COLUMN, null);

    /**
     * Unique identifier for the maximum number of rules to generate config.
     */
    static final String CFGKEY_MAX_RULES = "MaxRules";

    /**
     * Unique identifier for the verbose output config.
     */
    static final String CFGKEY_VERBOSE = "Verbose";

    /**
     * The verbose output flag.
     */
    private final SettingsModelBoolean m_verbose =
        new SettingsModelBoolean(CFGKEY_VERBOSE, true);
    
    /**
     * Unique identifier for the output rules sorting config.
     */
    static final String CFGKEY_SORTING = "Sorting";

    /**
     * The output rules sorting criterion.
     */
    private final SettingsModelString m_sorting =
        new SettingsModelString(CFGKEY_SORTING,
                                YacareeNodeDialog.SORT_CONFIDENCE_BOOST);

    /**
     * Unique identifier for the absolute support threshold config.
     */
    static final String CFGKEY_ABSOLUTE_SUPPORT = "AbsoluteSupportThreshold";

    /**
     * The absolute support threshold.
     */
    private final SettingsModelIntegerBounded m_absoluteSupport =
        new SettingsModelIntegerBounded(CFGKEY_ABSOLUTE_SUPPORT,
                                        DEFAULT_ABSOLUTE_SUPPORT_THRESHOLD, 
                                        1, Integer.MAX_VALUE);

    /**
     * Unique identifier for the relative support threshold config.
     */
    static final String CFGKEY_RELATIVE_SUPPORT = "RelativeSupportThreshold";

    /**
     * The relative support threshold.
     */
    private final SettingsModelDoubleBounded m_relativeSupport =
        new SettingsModelDoubleBounded(CFGKEY_RELATIVE_SUPPORT, 
                                       DEFAULT_RELATIVE_SUPPORT_THRESHOLD, 0, 100);

    /**
     * Unique identifier for the confidence threshold config.
     */
    static final String CFGKEY_CONFIDENCE = "Confidence";
    
    /**
     * The confidence threshold.
     */
    private final SettingsModelDoubleBounded m_confidence =
        new SettingsModelDoubleBounded(CFGKEY_CONFIDENCE,
                                       DEFAULT_CONFIDENCE_THRESHOLD, 0, 1);

    /**
     * Constructor for the node model.
     */
    protected YacareeNodeModel() {

        // One input port and two output ports; the two outputs are the structured rule table and
        // the text table, in that order.
        super(1, 2);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs)
            throws InvalidSettingsException {
        
        // only one input specification is possible
        DataTableSpec inSpec = inSpecs[0];
        
        // verify if the table includes a column of correct type
        DataColumnSpec colSpec = inSpec.getColumnSpec(m_itemSetColumn.getStringValue());
        // getColumnSpec gives null when no column by the selected name exists, so an unset or
        // stale selection fails the same way as a non-collection column.
        if (colSpec != null) {
            if (!colSpec.getType().isCollectionType()) {
                
                throw new InvalidSettingsException("Must select a valid collection type column in "
                                                   +"input table");
                
            }
        } else {
                
            throw new InvalidSettingsException("Must select a valid collection type column in "
                                               + "input table");
                
        }
            
        // Kept in a field because execute builds its containers from these specs; the column count
        // of the first table depends on the verbose flag at this point.
        m_outSpec = new DataTableSpec[2];
        m_outSpec[0] = createRuleOutputSpec();
        // The second output has a single string column holding each rule's toString text.
        m_outSpec[1] = new DataTableSpec(
                new DataColumnSpecCreator("Rule", StringCell.TYPE).createSpec()
        );
        
        return m_outSpec;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData,
            final ExecutionContext exec) throws Exception {
        
        assert (inData.length == 1);
        
        BufferedDataTable data = inData[0];
        
        String sorting = m_sorting.getStringValue();
        // The effective support threshold is the larger of the absolute one and the relative one,
        // a percentage of the row count. Example: 1000 rows with relative 2 give 20, so an
        // absolute 5 is overridden.
        int supportThreshold = Math.max(m_absoluteSupport.getIntValue(),
                                        (int)(m_relativeSupport.getDoubleValue() * data.getRowCount() / 100));
        // A support count of zero is raised to one, so an itemset must occur in at least one
        // transaction.
        if (supportThreshold == 0) {
            supportThreshold++;
        }
        // RuleMiner divides consequent support by this value; at 0 the double division gives
        // infinity, which Java's int cast turns into Integer.MAX_VALUE, so no antecedent is
        // excluded by support.
        double confidenceThreshold = m_confidence.getDoubleValue();
        
        // Row keys are unique within a table, so there is one transaction per row.
        Map<RowKey, Set<String>> transactions =
            new HashMap<RowKey, Set<String>>();
        
        // populate the transaction map
        int columnIndex = data.getDataTableSpec().findColumnIndex(m_itemSetColumn.getStringValue());
        assert (columnIndex >= 0);
        for (DataRow currentRow : data) {
            
            // Checked once per row so a large table can be cancelled while it is being read.
            exec.checkCanceled();
            
            DataCell currentTransaction = currentRow.getCell(columnIndex);
            assert (currentTransaction instanceof CollectionDataValue);
            
            // Missing cells are skipped and duplicate item texts collapse into one set entry; a
            // row whose collection is empty still becomes an empty transaction and still counts in
            // the transaction total RuleMiner uses for lift.
            Set<String> itemSet = new HashSet<String>();
            for (DataCell currentCell : ((CollectionDataValue)currentTransaction)) {
                if (!currentCell.isMissing()) {
                    itemSet.add(currentCell.toString());
                }
            }
            
            transactions.put(currentRow.getKey(), itemSet);
            
        }

        YacareeNodeModel.LOGGER.info("Found " + transactions.size() + " transactions.");
        
        // generate the rules
        List<Rule> rules = new ArrayList<Rule>();
        // RuleMiner reports cancellation by throwing IllegalStateException from hasNext, so it is
        // turned back into a CanceledExecutionException here.
        try {
            
            // This constructor passes Integer.MAX_VALUE as the rule cap, so every rule the miner
            // finds is collected.
            RuleMiner ruleMiner = new RuleMiner(transactions, supportThreshold, confidenceThreshold, exec);
            // hasNext does the mining, scanning the lattice until a rule is ready; next calls it
            // again but finds the queue non-empty and only removes the head.
            while (ruleMiner.hasNext()) {
                exec.checkCanceled();
                rules.add(ruleMiner.next());
            }
            
        } catch (IllegalStateException e) {
            throw new CanceledExecutionException();
        }
        
        // sort the output rules
        if (sorting.equals(YacareeNodeDialog.SORT_CONFIDENCE)) {
            
            // confidence sorting
            Collections.sort(rules, new Comparator<Rule>() {
                // Higher confidence comes first; equal values compare as 0, and Collections.sort
                // is stable, so ties keep the order in which the miner produced them.
                public int compare(final Rule rule1, final Rule rule2) {
                    final double confidence1 = rule1.confidence();
                    final double confidence2 = rule2.confidence();
                    if (confidence1 > confidence2) {
                        return -1;
                    } else {
                        if (confidence1 < confidence2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            });
            
        } else {
            
            // A value matching neither option leaves the rules in mining order; validateSettings
            // only lets these two values through.
            if (sorting.equals(YacareeNodeDialog.SORT_CONFIDENCE_BOOST)) {
                
                // confidence boost criterion
                Collections.sort(rules, new Comparator<Rule>() {
                    // Same descending scheme as above, applied to the boost that
                    // RuleMiner.checkRule stores in each rule.
                    public int compare(final Rule rule1, final Rule rule2) {
                        final double confidenceBoost1 = rule1.getConfidenceBoost();
                        final double confidenceBoost2 = rule2.getConfidenceBoost();
                        if (confidenceBoost1 > confidenceBoost2) {
                            return -1;
                        } else {
                            if (confidenceBoost1 < confidenceBoost2) {
                                return 1;
                            } else {
                                return 0;
                            }
                        }
                    }
                });
                
            }
            
        }
        
        YacareeNodeModel.LOGGER.info("Discovered " + rules.size() + " association rule(s).");
        
        // create the output data structures
        BufferedDataContainer outData0 = exec.createDataContainer(m_outSpec[0]);
        BufferedDataContainer outData1 = exec.createDataContainer(m_outSpec[1]);
        
        // One counter feeds both tables, so row i of the structured table and row i of the text
        // table describe the same rule and carry the same key.
        int rowIndex = 0;
        for (Rule rule : rules) {
            
            // the rule row
            outData0.addRowToTable(createRuleRow(rowIndex, rule));
            
            // the text version of the rule
            outData1.addRowToTable(
                    new DefaultRow(
                            RowKey.createRowKey(rowIndex),
                            new DataCell[] {new StringCell(rule.toString())}));
                
            rowIndex++;
            
        }
        
        // Both containers must be closed before getTable can give the finished tables.
        outData0.close();
        outData1.close();

        return new BufferedDataTable[] {outData0.getTable(), outData1.getTable()};

    }
    
    /**
     * Creates the table specification for the classification rules to be output.
     * @return The output specification.
     */
    private DataTableSpec createRuleOutputSpec() {
        
        // This column count must match the cell count createRuleRow builds from the same flag, or
        // rows would not fit the spec.
        boolean verbose = m_verbose.getBooleanValue();
        
        DataColumnSpec[] outCols;
        if (verbose) {
            outCols = new DataColumnSpec[6];
        } else {
            outCols = new DataColumnSpec[4];
        }
        
        // Antecedent and consequent are set cells of strings, mirroring the item sets of the rule.
        outCols[0] = new DataColumnSpecCreator("Antecedent",
                                               SetCell.getCollectionType(StringCell.TYPE)).createSpec();
        outCols[1] = new DataColumnSpecCreator("Consequent",
                                               SetCell.getCollectionType(StringCell.TYPE)).createSpec();
        outCols[2] = new DataColumnSpecCreator("Support", IntCell.TYPE).createSpec();
        outCols[3] = new DataColumnSpecCreator("Confidence", DoubleCell.TYPE).createSpec();
        
        if (verbose) {
            
            // Lift is set by RuleMiner for each generated rule, and boost by its checkRule, so
            // both are filled for any rule that reaches the output.
            outCols[4] = new DataColumnSpecCreator("Boost", DoubleCell.TYPE).createSpec();
            outCols[5] = new DataColumnSpecCreator("Lift", DoubleCell.TYPE).createSpec();
        
        }
        
        return new DataTableSpec(outCols);

    }
    
    /**
     * Creates table rows for the classification rules to be output.
     * @param rowIndex The current row index.
     * @param rule The current rule.
     * @return The created row.
     */
    private DataRow createRuleRow(final int rowIndex, final Rule rule) {
        
        // Six cells when verbose and four otherwise, matching createRuleOutputSpec's spec.
        boolean verbose = m_verbose.getBooleanValue();
        
        DataCell[] cells;
        if (verbose) {
            
            cells = new DataCell[6];
            
        } else {
            
            cells = new DataCell[4];
            
        }
        
        // the antecedent
        Set<StringCell> cellData = new HashSet<StringCell>();
        // Items are wrapped as StringCell in a set, so the cell holds each item once.
        for (String itemString : rule.antecedentItemSet()) {
            cellData.add(new StringCell(itemString));
        }
        cells[0] = CollectionCellFactory.createSetCell(cellData);
        
        // the consequent
        cellData = new HashSet<StringCell>();
        for (String itemString : rule.consequentItemSet()) {
            cellData.add(new StringCell(itemString));
        }
        cells[1] = CollectionCellFactory.createSetCell(cellData);
        
        // the support and the confidence
        cells[2] = new IntCell(rule.support());
        // Support is an absolute transaction count, while confidence is a ratio.
        cells[3] = new DoubleCell(rule.confidence());
        
        if (verbose) {
            
            cells[4] = new DoubleCell(rule.getConfidenceBoost());
            cells[5] = new DoubleCell(rule.getLift());
            
        }

        // The row key is built from the index alone, giving the same key as the matching text row.
        return new DefaultRow(RowKey.createRowKey(rowIndex), cells);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        
        // nothing to do here
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        
        // nothing to do here
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {

        // The order of the calls does not matter because every model writes under its own distinct
        // key.
        m_itemSetColumn.saveSettingsTo(settings);
        m_verbose.saveSettingsTo(settings);
        m_sorting.saveSettingsTo(settings);
        m_absoluteSupport.saveSettingsTo(settings);
        m_relativeSupport.saveSettingsTo(settings);
        m_confidence.saveSettingsTo(settings);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        
        // Each validateSettings call only checks the stored value against the model's type and
        // bounds, without changing the node's current settings.
        m_itemSetColumn.validateSettings(settings);
        m_verbose.validateSettings(settings);
        m_sorting.validateSettings(settings);
        // The bounded string model does not restrict content, so the sorting text is checked by
        // hand against the two dialog options.
        String sorting = settings.getString(CFGKEY_SORTING);
        if (!sorting.equals(YacareeNodeDialog.SORT_CONFIDENCE)
                && !sorting.equals(YacareeNodeDialog.SORT_CONFIDENCE_BOOST)) {
            throw new InvalidSettingsException("Invalid sorting criterion.");
        }
        // Values outside a model's bounds are rejected here; for example an absolute support below
        // 1 fails this node model's range.
        m_absoluteSupport.validateSettings(settings);
        m_relativeSupport.validateSettings(settings);
        m_confidence.validateSettings(settings);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        
        // Runs only after validateSettings has passed, so these loads apply values already known
        // to be in range.
        m_itemSetColumn.loadSettingsFrom(settings);
        m_verbose.loadSettingsFrom(settings);
        m_sorting.loadSettingsFrom(settings);
        m_absoluteSupport.loadSettingsFrom(settings);
        m_relativeSupport.loadSettingsFrom(settings);
        m_confidence.loadSettingsFrom(settings);
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {

        // nothing to do here
        
    }

}
