package org.renvivel.gasgano.gui;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Adaptor class for displaying Lists in Jtables.
 * Handles only columns with Strings for now.
 */
public class ListAdaptor extends AbstractTableModel
{
	/**
	 * The caller's list is used directly, so edits here change it and outside changes show on the
	 * next repaint.
	 */
	private List data;
	private String title;
	
	/**
	 * Constructor
	 */
	public ListAdaptor(List d, String t)
	{
		this(d, t, null);
	}
	
	/**
	 * Constructor
	 */
	public ListAdaptor(List d, String t, Object val)
	{
		data = d;
		title = t;
		// Seeds one row only when a value is given and the list is empty.
		if (val != null && data.size() == 0)
		{
			insertRow(0, val);
		}
	}
	
	/**
	 * sets the List being displayed
	 */
	public void setData(List d)
	{
		data = d;
		fireTableDataChanged();
	}
	
	/**
	 * returns 1
	 */
	public int getColumnCount()
	{
		return 1;
	}
	
	
	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return data.size();
	}
	
	/**
	 * Preferred width of the given column
	 */
	public int getColumnWidth(int column)
	{
		if (column == 0)
			return 240;
		else
			return 0;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col)
	{
		// Every element must be non-null, as it is shown through toString().
		return data.get(row).toString();
	}
	
	/**
	 * allways true
	 */
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
	
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int column)
	{
		return title;
	}
	
	/**
	 * return true
	 */
	public boolean validCellValue(Object aValue, int row, int column)
	{
		return true;
	}
	
	/**
	 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object aValue, int row, int column)
	{
		// Only column 0 is written, and the value is stored as a String.
		if (column == 0 && validCellValue(aValue, row, column))
			data.set(row, (String)aValue);
	}
	
	/**
	 * Removes a row from this ListAdaptor
	 * 
	 * @param rowNum	the row to remove
	 */
	public void removeRow(int rowNum)
	{
		try
		{
			data.remove(rowNum);
			// Insert and remove report a structure change; appendRow() reports only a data change.
			fireTableStructureChanged();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a value at the given row
	 */
	public void insertRow(int rowNum, Object val)
	{
		try
		{
			data.add(rowNum, val);
			fireTableStructureChanged();
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends a value at the end of the list
	 */
	public void appendRow(Object val)
	{
		data.add(val);
		fireTableDataChanged();
	}
	
	/**@see javax.swing.table.TableModel#getColumnClass(int)*/
	public Class getColumnClass(int col)
	{
		// The class is taken from the first row, so the list needs at least one element here.
		return getValueAt(0,0).getClass();
	}
	
}
