/* Stand-in for the KNIME Analytics Platform API, written for this node only. */
package org.knime.core.data;

/**
 * The key of a row, compared by its string.
 */
public final class RowKey {

    private final String m_key;

    /**
     * @param key the key string
     */
    private RowKey(final String key) {
        // Private here; KNIME's RowKey(String) constructor is public.
        m_key = key;
    }

    /**
     * @param index a row index
     * @return the key "Row" followed by the index
     */
    public static RowKey createRowKey(final int index) {
        return new RowKey("Row" + index);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof RowKey && m_key.equals(((RowKey)o).m_key);
    }

    @Override
    public int hashCode() {
        return m_key.hashCode();
    }

    @Override
    public String toString() {
        return m_key;
    }

}
