/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.node;

/**
 * Settings to write.
 */
public interface NodeSettingsWO {

    void addString(String key, String value);

    void addBoolean(String key, boolean value);

    void addInt(String key, int value);

    void addDouble(String key, double value);

}
