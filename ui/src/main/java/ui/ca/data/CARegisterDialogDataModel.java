/*
 * Backs a Swing table listing service endpoints, one CARegisterDialogData per row, with columns
 * for service name, protocol, host, port and path. Cells are read by index through getValueAt and
 * the per-field getters, which go through getData, and written through setValueAt, which fires an
 * update for the changed cell.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class CARegisterDialogDataModel extends AbstractTableModel {
	
	private static final long serialVersionUID = 1L;
	
	private String[] columnName = { "Service Name", "Protocol",
			"Host", "Port","Path" };

	/**
	 * Either the caller's list or a fresh empty one; each element must be a CARegisterDialogData.
	 */
	private ArrayList rowData;

	public CARegisterDialogDataModel(ArrayList rowData) {
		this.rowData = rowData;
	}
	
	public CARegisterDialogDataModel() {
		rowData = new ArrayList();
	}
	
	public CARegisterDialogData getData(int row) {
		CARegisterDialogData data =  (CARegisterDialogData)rowData.get(row);
		return data;
	}
	
	public String getServiceName(int row) {
		CARegisterDialogData data =  getData(row);
		return data.getServiceName();
	}
	
	public String getProtocol(int row) {
		CARegisterDialogData data =  getData(row);
		return data.getProtocol();
	}
	
	public String getHost(int row) {
		CARegisterDialogData data =  getData(row);
		return data.getHost();
	}
	
	/**
	 * The port is kept and returned as a string, not a number.
	 */
	public String getPort(int row) {
		CARegisterDialogData data =  getData(row);
		return data.getPort();
	}
	
	public String getPath(int row) {
		CARegisterDialogData data =  getData(row);
		return data.getPath();
	}
	
	/**
	 * Appends the row but fires no event, so a visible table is not told of it here.
	 */
	public void addData(CARegisterDialogData data) {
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
		// Index 4 and any higher column return the path.
		if(col==0) {
			return ((CARegisterDialogData)rowData.get(row)).getServiceName();
		}else if(col==1) {
			return ((CARegisterDialogData)rowData.get(row)).getProtocol();
		}else if(col==2) {
			return ((CARegisterDialogData)rowData.get(row)).getHost();
		}else if(col==3){
			return ((CARegisterDialogData)rowData.get(row)).getPort();
		}else {
			return ((CARegisterDialogData)rowData.get(row)).getPath();
		}
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		// The value is cast to String for columns 0 to 4, so a non-string value there throws
		// ClassCastException; other indexes change nothing.
		if(col==0){
			((CARegisterDialogData)rowData.get(row)).setServiceName((String)value);
		}else if(col==1){
			((CARegisterDialogData)rowData.get(row)).setProtocol((String)value);
		}else if(col==2){
			((CARegisterDialogData)rowData.get(row)).setHost((String)value);
		}else if(col==3){
			((CARegisterDialogData)rowData.get(row)).setPort((String)value);;
		}else if(col==4){
			((CARegisterDialogData)rowData.get(row)).setPath((String)value);;
		}
	    this.fireTableCellUpdated(row, col);
	}
	
	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
}
