/*
 * Stand-in for the KNIME Analytics Platform running one node: it reads a transactions file, applies
 * settings through the node's dialog, configures and executes the node model and prints its output
 * tables.
 */
package org.knime.core.node;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.SetCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;

import es.cylera.knime.stark.node.yacaree.YacareeNodeFactory;

/**
 * Plays KNIME's part for the yacaree node.
 */
public final class NodeRunner {

    private NodeRunner() {
    }

    /**
     * @param args a transactions file, then settings as KEY=VALUE
     * @throws Exception if the node fails
     */
    public static void main(final String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: TRANSACTIONS_FILE [KEY=VALUE ...]");
            System.exit(2);
        }
        Map<String, String> settings = new TreeMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            int equals = args[i].indexOf('=');
            if (equals < 0) {
                System.err.println("Not a KEY=VALUE setting: " + args[i]);
                System.exit(2);
            }
            settings.put(args[i].substring(0, equals), args[i].substring(equals + 1));
        }
        ExecutionContext exec = new ExecutionContext();
        BufferedDataTable[] out;
        try {
            out = run(new YacareeNodeFactory(),
                      readTransactions(Files.readAllLines(Paths.get(args[0])), exec), settings, exec);
        } catch (InvalidSettingsException e) {
            System.err.println(e.getMessage());
            System.exit(1);
            return;
        }
        for (BufferedDataTable table : out) {
            DataTableSpec spec = table.getDataTableSpec();
            StringBuilder line = new StringBuilder("RowID");
            for (int i = 0; i < spec.getNumColumns(); i++) {
                line.append('\t').append(spec.getColumnSpec(i).getName());
            }
            System.out.println(line);
            for (DataRow row : table) {
                line = new StringBuilder(row.getKey().toString());
                for (int i = 0; i < row.getNumCells(); i++) {
                    line.append('\t').append(row.getCell(i));
                }
                System.out.println(line);
            }
            System.out.println();
        }
    }

    /**
     * @param lines one transaction a line, items separated by commas; an empty item is missing
     * @param exec the execution context that creates the table
     * @return a table of one column "Transactions" of set cells, one row a line
     */
    public static BufferedDataTable readTransactions(final List<String> lines,
                                                     final ExecutionContext exec) {
        BufferedDataContainer container = exec.createDataContainer(new DataTableSpec(
                new DataColumnSpecCreator("Transactions",
                                          SetCell.getCollectionType(StringCell.TYPE)).createSpec()));
        for (int i = 0; i < lines.size(); i++) {
            List<DataCell> items = new ArrayList<DataCell>();
            for (String item : lines.get(i).split(",", -1)) {
                item = item.trim();
                items.add(item.isEmpty() ? DataType.getMissingCell() : new StringCell(item));
            }
            container.addRowToTable(
                    new DefaultRow(RowKey.createRowKey(i), CollectionCellFactory.createSetCell(items)));
        }
        container.close();
        return container.getTable();
    }

    /**
     * Creates the node's model and dialog, applies the settings through the dialog, then
     * validates, loads, configures and executes.
     * @param factory the node factory
     * @param table the input table
     * @param settings the values a user sets in the dialog, by config key
     * @param exec the execution context
     * @return the output tables
     * @throws Exception if the settings are invalid, or execution fails or is canceled
     */
    public static BufferedDataTable[] run(final NodeFactory<?> factory, final BufferedDataTable table,
                                          final Map<String, String> settings,
                                          final ExecutionContext exec) throws Exception {
        NodeModel model = factory.createNodeModel();
        DataTableSpec[] inSpecs = {table.getDataTableSpec()};
        NodeSettings applied = new NodeSettings();
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            applied.addString(setting.getKey(), setting.getValue());
        }
        if (factory.hasDialog()) {
            NodeDialogPane dialog = factory.createNodeDialogPane();
            dialog.loadSettingsFrom(applied, inSpecs);
            applied = new NodeSettings();
            dialog.saveSettingsTo(applied);
        }
        model.validateSettings(applied);
        model.loadValidatedSettingsFrom(applied);
        model.configure(inSpecs);
        return model.execute(new BufferedDataTable[] {table}, exec);
    }

}
