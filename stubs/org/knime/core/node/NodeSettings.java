/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

import java.util.HashMap;
import java.util.Map;

/**
 * A plain key-to-value store of settings, each value kept as its string.
 */
public class NodeSettings implements NodeSettingsRO, NodeSettingsWO {

    /**
     * Every value is kept as a string and parsed by the typed getters, so getInt reads a number
     * added with addString; KNIME's NodeSettings keep each entry's type and throw when read as
     * another.
     */
    private final Map<String, String> m_values = new HashMap<String, String>();

    @Override
    public boolean containsKey(final String key) {
        return m_values.containsKey(key);
    }

    @Override
    public String getString(final String key) throws InvalidSettingsException {
        if (!m_values.containsKey(key)) {
            throw new InvalidSettingsException("Setting \"" + key + "\" not found.");
        }
        return m_values.get(key);
    }

    @Override
    public boolean getBoolean(final String key) throws InvalidSettingsException {
        String value = getString(key);
        if (!"true".equals(value) && !"false".equals(value)) {
            throw new InvalidSettingsException("Setting \"" + key + "\" is not a boolean: " + value);
        }
        return Boolean.parseBoolean(value);
    }

    @Override
    public int getInt(final String key) throws InvalidSettingsException {
        String value = getString(key);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new InvalidSettingsException("Setting \"" + key + "\" is not an integer: " + value);
        }
    }

    @Override
    public double getDouble(final String key) throws InvalidSettingsException {
        String value = getString(key);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            throw new InvalidSettingsException("Setting \"" + key + "\" is not a number: " + value);
        }
    }

    @Override
    public void addString(final String key, final String value) {
        m_values.put(key, value);
    }

    @Override
    public void addBoolean(final String key, final boolean value) {
        m_values.put(key, String.valueOf(value));
    }

    @Override
    public void addInt(final String key, final int value) {
        m_values.put(key, String.valueOf(value));
    }

    @Override
    public void addDouble(final String key, final double value) {
        m_values.put(key, String.valueOf(value));
    }

}
