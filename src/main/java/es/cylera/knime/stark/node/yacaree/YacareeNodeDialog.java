/*
 * Builds the node's settings dialog on two tabs. The Settings tab holds the transactions column
 * picker and the verbose flag. The Advanced tab holds the sorting choice, the confidence threshold
 * and a grouped pair of absolute and relative support thresholds. Each component is bound to a
 * settings model under a CFGKEY_ key from YacareeNodeModel, so the dialog and the node model read
 * and write the same stored settings, and the defaults here come from the model's constants.
 */
package es.cylera.knime.stark.node.yacaree;

import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentButtonGroup;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <code>NodeDialog</code> for the "yacaree" Node.
 * <p><b>(Y)</b>et <b>A</b>nother <b>C</b>lass <b>A</b>ssociation <b>R</b>ul<b>E</b> 
 * <b>E</b>xtractor</p>
 * <p>Finds a set of classification rules that satisfy the given confidence and support 
 * thresholds in a transactional database.</p>
 */
public class YacareeNodeDialog extends DefaultNodeSettingsPane {

    private final DialogComponentColumnNameSelection m_transactionsColumnName;
    private final DialogComponentBoolean m_verbose;
    private final DialogComponentButtonGroup m_sorting;
    private final DialogComponentNumber m_absoluteSupport;
    private final DialogComponentNumber m_relativeSupport;
    private final DialogComponentNumber m_confidence;

    /**
     * Available options for the sorting of output rules.
     */
    static final String SORT_CONFIDENCE = "Confidence";
    /**
     * These two strings are both the button labels and the stored values of the sorting setting;
     * YacareeNodeModel.validateSettings accepts only these exact texts, so changing one also
     * invalidates saved settings that hold the old text.
     */
    static final String SORT_CONFIDENCE_BOOST = "Confidence boost";

    private static final String DEFAULT_TAB_TITLE = "Settings";
    
    private static final String ADVANCED_TAB_TITLE = "Advanced";
    
    /**
     * New dialog pane for configuring the node.
     */
    YacareeNodeDialog() {

        super();
        
        // The title set here must equal the one passed to selectTab at the end, or the dialog
        // would not reopen on this tab.
        setDefaultTabTitle(DEFAULT_TAB_TITLE);
        
        SettingsModelString transactionsColumnName =
            new SettingsModelString(YacareeNodeModel.CFGKEY_ITEMSET_COLUMN, null);
        // Reads column names from input port 0, requires a selection, and lists only columns whose
        // type is a CollectionDataValue, matching the collection-type check in the model's
        // configure.
        m_transactionsColumnName =
            new DialogComponentColumnNameSelection(transactionsColumnName, "Transactions column: ", 
                                                   0, true, CollectionDataValue.class);
        addDialogComponent(m_transactionsColumnName);

        SettingsModelBoolean verbose =
            new SettingsModelBoolean(YacareeNodeModel.CFGKEY_VERBOSE, true);
        m_verbose = new DialogComponentBoolean(verbose, "Verbose output");
        addDialogComponent(m_verbose);
        
        // Every component added after this call lands on the Advanced tab instead of the default
        // one.
        createNewTab(ADVANCED_TAB_TITLE); // begin advanced settings tab
        
        SettingsModelString sorting =
            new SettingsModelString(YacareeNodeModel.CFGKEY_SORTING, SORT_CONFIDENCE_BOOST);
        // The two trailing strings are the selectable elements, each used both as button text and
        // as stored value.
        m_sorting = new DialogComponentButtonGroup(sorting, false, "Output rules sorting criterion", 
                                                   SORT_CONFIDENCE_BOOST, SORT_CONFIDENCE);
        addDialogComponent(m_sorting);

        SettingsModelDoubleBounded confidence =
            new SettingsModelDoubleBounded(YacareeNodeModel.CFGKEY_CONFIDENCE,
                                           YacareeNodeModel.DEFAULT_CONFIDENCE_THRESHOLD, 0, 1.0);
        m_confidence =
            new DialogComponentNumber(confidence, "Confidence threshold: ", 0.1);
        addDialogComponent(m_confidence);
        
        // Both support fields sit in one box because the model applies whichever of them gives the
        // larger count.
        createNewGroup("Support threshold");
        
        SettingsModelIntegerBounded absoluteSupport =
            new SettingsModelIntegerBounded(YacareeNodeModel.CFGKEY_ABSOLUTE_SUPPORT,
                                            YacareeNodeModel.DEFAULT_ABSOLUTE_SUPPORT_THRESHOLD,
                                            0, Integer.MAX_VALUE);
        m_absoluteSupport = new DialogComponentNumber(absoluteSupport, "Absolute: ", 1);
        addDialogComponent(m_absoluteSupport);

        // A percentage of the row count, from 0 to 100.
        SettingsModelDoubleBounded relativeSupport =
            new SettingsModelDoubleBounded(YacareeNodeModel.CFGKEY_RELATIVE_SUPPORT, 
                                           YacareeNodeModel.DEFAULT_RELATIVE_SUPPORT_THRESHOLD, 0, 100);
        m_relativeSupport =
            new DialogComponentNumber(relativeSupport, "Relative: ", 1.0);
        addDialogComponent(m_relativeSupport);

        closeCurrentGroup();

        // Switches back so the dialog opens on the basic settings rather than on the last tab
        // created.
        selectTab(DEFAULT_TAB_TITLE);

    }

}
