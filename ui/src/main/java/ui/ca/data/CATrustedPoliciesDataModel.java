/*
 * Serves a list of CATrustedPoliciesData to a Swing table with an enable column, a service name
 * column and an authority column. The enable and authority cells are editable; the table's editors
 * write back through setValueAt, which updates the row object and fires a single-cell change.
 * getColumnClass reports each column's type from the first row so the table can pick a renderer.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class CATrustedPoliciesDataModel extends AbstractTableModel{
	
	private static final long serialVersionUID = 1L;
	
	private String[] columnName = { "Enable", "Service Name",
			"Authority"};

	private ArrayList rowData;

	public CATrustedPoliciesDataModel(ArrayList rowData) {
		this.rowData = rowData;
	}
	
	public CATrustedPoliciesDataModel() {
		rowData = new ArrayList();
	}
	
	public CATrustedPoliciesData getData(int row) {
		CATrustedPoliciesData data =  (CATrustedPoliciesData)rowData.get(row);
		return data;
	}
	
	/**
	 * Unboxes the stored Boolean into the primitive return value.
	 */
	public boolean isEnable(int row) {
		CATrustedPoliciesData data =  (CATrustedPoliciesData)rowData.get(row);
		return data.isEnable();
	}
	
	public String getServiceName(int row) {
		CATrustedPoliciesData data =  (CATrustedPoliciesData)rowData.get(row);//得到当前行
		return data.getServiceName();
	}
	
	public String getAuthority(int row) {
		CATrustedPoliciesData data =  getData(row);
		return data.getAuthority();
	}
	
	public void addData(CATrustedPoliciesData data) {
		rowData.add(data);
	}
	
	@Override
	public int getRowCount() {
		return rowData.size();
	}

	@Override
	public int getColumnCount() {
		return columnName.length;
	}
	
	@Override
	public String getColumnName(int col) {
		return columnName[col].toString();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Only column 1, the service name, is locked; columns 0 and 2 and any other index are
		// editable.
		if(col==1) {
			return false;
		}
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if(col==0) {
			return ((CATrustedPoliciesData)rowData.get(row)).isEnable();
		}else if(col==1) {
			return ((CATrustedPoliciesData)rowData.get(row)).getServiceName();
		}else {
			return ((CATrustedPoliciesData)rowData.get(row)).getAuthority();
		}
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(col==0){
			((CATrustedPoliciesData)rowData.get(row)).setEnable((Boolean)value);
		}else if(col==1){
			((CATrustedPoliciesData)rowData.get(row)).setServiceName((String)value);
		}else if(col==2){
			((CATrustedPoliciesData)rowData.get(row)).setAuthority((String)value);
		}	
	    this.fireTableCellUpdated(row, col);
	}
	
	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
	
	@Override
	public Class getColumnClass(int c) {
		  // Takes the class of the value in row 0, so a Boolean enable flag gives Boolean.class
		  // and JTable shows a checkbox; a null value falls back to String.class, and the model
		  // needs at least one row.
		  if (getValueAt(0, c) == null) {
		   return String.class;
		  } else {
		   return getValueAt(0, c).getClass();
		  }
	}
}
