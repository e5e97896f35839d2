/*
 * Lets a table model query read-only state for each cell and header text for each column.
 */
package de.syvalio.post.gui;

public interface WUFITableAdaptor
{
	boolean isReadOnly(int row, int col);
	public String getColumnHeader(int column);
}
