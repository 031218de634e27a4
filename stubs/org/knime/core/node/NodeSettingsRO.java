/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Settings to read; each getter throws for a key that the settings lack or a value of another
 * type.
 */
public interface NodeSettingsRO {

    boolean containsKey(String key);

    String getString(String key) throws InvalidSettingsException;

    boolean getBoolean(String key) throws InvalidSettingsException;

    int getInt(String key) throws InvalidSettingsException;

    double getDouble(String key) throws InvalidSettingsException;

}
