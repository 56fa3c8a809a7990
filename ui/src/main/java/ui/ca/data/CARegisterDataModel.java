/*
 * Presents a list of CARegisterData entries as a read-only Swing table whose four columns are, in
 * order, common name, nic name, register and services. The per-field getters and getValueAt read
 * the list element at the row index, and setValueAt writes one field and fires a single-cell
 * update.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class CARegisterDataModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Header order must stay in step with the column branches in getValueAt and setValueAt, since
	 * both map by position.
	 */
	private String[] columnName = { "Common Name", "Nic Name",
			"Register", "Services" };

	private ArrayList rowData;

	public CARegisterDataModel(ArrayList rowData) {
		this.rowData = rowData;
	}
	
	public CARegisterDataModel() {
		rowData = new ArrayList();
	}
	
	public CARegisterData getData(int row) {
		CARegisterData data =  (CARegisterData)rowData.get(row);
		return data;
	}
	
	/**
	 * Casts the list element directly instead of going through getData; the result is the same.
	 */
	public String getCommonName(int row) {
		CARegisterData data =  (CARegisterData)rowData.get(row);
		return data.getCommonName();
	}
	
	public String getNicName(int row) {
		CARegisterData data =  (CARegisterData)rowData.get(row);
		return data.getNicName();
	}
	
	public String getRegister(int row) {
		CARegisterData data =  (CARegisterData)rowData.get(row);
		return data.getRegister();
	}
	
	public String getServices(int row) {
		CARegisterData data =  (CARegisterData)rowData.get(row);
		return data.getServices();
	}
	
	public void addData(CARegisterData data) {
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
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Column 3 and every index beyond it return the services field.
		if(col==0) {
			return ((CARegisterData)rowData.get(row)).getCommonName();
		}else if(col==1) {
			return ((CARegisterData)rowData.get(row)).getNicName();
		}else if(col==2) {
			return ((CARegisterData)rowData.get(row)).getRegister();
		}else{
			return ((CARegisterData)rowData.get(row)).getServices();
		}	
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		if(col==0){
			((CARegisterData)rowData.get(row)).setCommonName((String)value);;
		}else if(col==1){
			((CARegisterData)rowData.get(row)).setNicName((String)value);;
		}else if(col==2){
			((CARegisterData)rowData.get(row)).setRegister((String)value);
		}else if(col==3){
			((CARegisterData)rowData.get(row)).setServices((String)value);
		}		
	    this.fireTableCellUpdated(row, col);
	}
	
	/**
	 * Replaces the headers; the column count then follows the new array's length while the
	 * index-to-field mapping stays fixed.
	 */
	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
}
