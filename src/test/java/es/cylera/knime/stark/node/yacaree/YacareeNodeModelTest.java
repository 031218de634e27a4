/*
 * Runs the node end to end through NodeRunner. It reads item lines into a transaction table and
 * executes YacareeNodeFactory with settings given as "Key=Value" strings laid over defaults of
 * absolute support 2 and confidence 0.5. The first output table holds one row per rule, with cells
 * for antecedent set, consequent set, support, confidence and, at index 4, confidence boost. The
 * second holds the rule as text in column 0. Other tests check settings validation, configure
 * column checks, skipping of empty items, and cancellation from an execution context that counts
 * its cancel checks.
 */
package es.cylera.knime.stark.node.yacaree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.SetCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeRunner;
import org.knime.core.node.NodeSettings;

/**
 * Runs the node as the runner joins it: factory, dialog, model.
 */
class YacareeNodeModelTest {

    /**
     * Six baskets: bread in 5, milk in 4, butter in 4 (always with bread), bread and milk in 3.
     */
    private static final List<String> BASKETS = List.of("bread, milk", "bread, butter, milk",
            "bread, butter", "bread, butter, milk", "milk", "bread, butter, jam");

    private static BufferedDataTable[] run(final List<String> lines, final ExecutionContext exec,
                                           final String... settings) throws Exception {
        // These defaults apply unless a setting string names the same key.
        Map<String, String> values = new HashMap<String, String>(
                Map.of("AbsoluteSupportThreshold", "2", "Confidence", "0.5"));
        for (String setting : settings) {
            // Only the text between the first and second "=" is kept as the value, and a setting
            // without "=" throws.
            values.put(setting.split("=")[0], setting.split("=")[1]);
        }
        return NodeRunner.run(new YacareeNodeFactory(),
                              NodeRunner.readTransactions(lines, exec), values, exec);
    }

    private static BufferedDataTable[] run(final String... settings) throws Exception {
        // Each run gets a new context, so one run's cancel state never reaches another.
        return run(BASKETS, new ExecutionContext(), settings);
    }

    private static List<String> column(final BufferedDataTable table, final int index) {
        List<String> values = new ArrayList<String>();
        for (DataRow row : table) {
            // Cells are compared as text, so doubles appear in their Double.toString form.
            values.add(row.getCell(index).toString());
        }
        return values;
    }

    private static DataCell set(final String... items) {
        List<StringCell> cells = new ArrayList<StringCell>();
        for (String item : items) {
            cells.add(new StringCell(item));
        }
        // Set cells compare as sets, so the order of the items given does not matter.
        return CollectionCellFactory.createSetCell(cells);
    }

    @Test
    void minesRulesSortedByConfidenceBoost() throws Exception {
        BufferedDataTable[] out = run();
        // Rules come out by confidence boost, from highest to lowest. The first has support 4 and
        // confidence 4/6 = 0.667.
        assertEquals(Arrays.asList("-> butter bread (supp: 4, conf: 0.667, cboost: 2.000)",
                                   "-> bread milk (supp: 3, conf: 0.500, cboost: 1.500)",
                                   "-> milk (supp: 4, conf: 0.667, cboost: 1.333)",
                                   "-> bread (supp: 5, conf: 0.833, cboost: 1.250)",
                                   "bread -> butter (supp: 4, conf: 0.800, cboost: 1.200)"),
                     column(out[1], 0));
        List<DataRow> rows = new ArrayList<DataRow>();
        out[0].forEach(rows::add);
        assertEquals(6, out[0].getDataTableSpec().getNumColumns());
        // The fifth rule is bread -> butter: butter is in 4 of bread's 5 baskets, so confidence is
        // 0.8.
        DataRow last = rows.get(4);
        assertEquals(set("bread"), last.getCell(0));
        assertEquals(set("butter"), last.getCell(1));
        assertEquals(new IntCell(4), last.getCell(2));
        assertEquals(new DoubleCell(0.8), last.getCell(3));
        // An empty antecedent is an empty set cell, not a missing cell, and its confidence is
        // support over all 6 baskets.
        assertEquals(set(), rows.get(0).getCell(0));
        assertEquals(set("bread", "butter"), rows.get(0).getCell(1));
        assertEquals(new DoubleCell(4 / 6.0), rows.get(0).getCell(3));
        // Output keys follow rule position, so the fifth rule is Row4.
        assertEquals("Row4", last.getKey().toString());
    }

    @Test
    void configureRefusesMissingAndNonCollectionColumns() {
        YacareeNodeModel model = new YacareeNodeFactory().createNodeModel();
        DataTableSpec spec = new DataTableSpec(
                new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec(),
                new DataColumnSpecCreator("Items", SetCell.getCollectionType(StringCell.TYPE))
                        .createSpec());
        // Covers three cases: no column set, a column not in the spec, and a string column that
        // holds no collection.
        for (String column : new String[] {null, "Nope", "Name"}) {
            NodeSettings settings = new NodeSettings();
            model.saveSettingsTo(settings);
            // Replaces the saved column key with the case under test.
            settings.addString(YacareeNodeModel.CFGKEY_ITEMSET_COLUMN, column);
            // Either loading the settings or configuring may refuse them.
            assertThrows(InvalidSettingsException.class, () -> {
                model.loadValidatedSettingsFrom(settings);
                model.configure(new DataTableSpec[] {spec});
            }, String.valueOf(column));
        }
    }

    @Test
    void validateSettingsRefusesUnknownSortingAndZeroSupport() {
        // Both settings must fail inside run, during validation, before any mining.
        assertThrows(InvalidSettingsException.class, () -> run("Sorting=Lift"));
        assertThrows(InvalidSettingsException.class, () -> run("AbsoluteSupportThreshold=0"));
    }

    @Test
    void nonVerboseOutputHasFourColumns() throws Exception {
        BufferedDataTable rules = run("Verbose=false")[0];
        assertEquals(4, rules.getDataTableSpec().getNumColumns());
        // The row cells are counted too, not only the spec, so the two are checked to agree.
        assertEquals(4, rules.iterator().next().getNumCells());
    }

    @Test
    void sortingCriteriaGiveTheirOrders() throws Exception {
        // Boosts fall rule by rule. The last is 1.2 with the usual double rounding.
        assertEquals(Arrays.asList("2.0", "1.5", "1.3333333333333333", "1.25", "1.2000000000000002"),
                     column(run("Sorting=Confidence boost")[0], 4));
        // Sorting by confidence orders column 3 instead, and the two rules at 4/6 sit next to each
        // other.
        assertEquals(Arrays.asList("0.8333333333333334", "0.8", "0.6666666666666666",
                                   "0.6666666666666666", "0.5"),
                     column(run("Sorting=Confidence")[0], 3));
    }

    @Test
    void missingItemsAreSkipped() throws Exception {
        List<String> withMissing = new ArrayList<String>();
        for (String basket : BASKETS) {
            // Puts an empty entry between every two items: "bread, milk" becomes "bread, , milk".
            withMissing.add(basket.replace(",", ", ,"));
        }
        assertEquals(column(run()[1], 0), column(run(withMissing, new ExecutionContext())[1], 0));
    }

    @Test
    void relativeSupportRaisesTheThreshold() throws Exception {
        // 80% of 6 rows gives 4, above the absolute threshold of 2
        List<String> supports = column(run("RelativeSupportThreshold=80")[0], 2);
        // Without this check, an empty result would pass the loop below with nothing tested.
        assertTrue(!supports.isEmpty());
        for (String support : supports) {
            assertTrue(Integer.parseInt(support) >= 4, support);
        }
    }

    @Test
    void cancelDuringMiningEndsInCanceledExecution() {
        ExecutionContext exec = new ExecutionContext() {
            private int m_checks;

            @Override
            public void checkCanceled() throws CanceledExecutionException {
                // the first check after the six rows are read is made by the closure miner
                if (++m_checks == BASKETS.size() + 1) {
                    cancel();
                }
                super.checkCanceled();
            }
        };
        // The exception must reach the caller of run unchanged.
        assertThrows(CanceledExecutionException.class, () -> run(BASKETS, exec));
    }

}
