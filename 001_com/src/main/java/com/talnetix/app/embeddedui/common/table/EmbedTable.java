package com.talnetix.app.embeddedui.common.table;

/**
 * Marker for a table of the main frame that handles the keypad keys with its own key listener:
 * SwFrame does not attach its key listener to such a table or to anything inside it.
 */
public interface EmbedTable
{
}
