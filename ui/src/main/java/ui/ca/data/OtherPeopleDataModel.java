/*
 * Adapts a list of OtherPeopleData rows to a read-only Swing table of five columns, in header
 * order common name, serial number, valid date, issuer and purpose. The row index selects a list
 * element through getData or a direct cast, the column index selects its field, and setValueAt
 * writes that field then fires a change for that one cell.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class OtherPeopleDataModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private String[] columnName = { "Common Name", "Serial Number",
			"Valid Date", "Issuer", "Purpose" };

	/**
	 * The list the constructor received, not a copy; every element must be an OtherPeopleData.
	 */
	private ArrayList rowData;

	public OtherPeopleDataModel(ArrayList rowData) {
		this.rowData = rowData;
	}

	public OtherPeopleDataModel() {
		rowData = new ArrayList();
	}

	public OtherPeopleData getData(int row) {
		OtherPeopleData data = (OtherPeopleData) rowData.get(row);
		return data;
	}

	public String getCommonName(int row) {
		OtherPeopleData data = getData(row);
		return data.getCommonName();
	}

	public String getSerialNumber(int row) {
		OtherPeopleData data = getData(row);
		return data.getSerialNumber();
	}

	public String getValidDate(int row) {
		OtherPeopleData data = getData(row);
		return data.getValidDate();
	}

	public String getIssuer(int row) {
		OtherPeopleData data = getData(row);
		return data.getIssuer();
	}

	public String getPurpose(int row) {
		OtherPeopleData data = getData(row);
		return data.getPurpose();
	}

	public void addData(OtherPeopleData data) {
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
		// Throws ArrayIndexOutOfBoundsException for a column outside the header array.
		return columnName[col].toString();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Columns 0 to 3 map to their fields; 4 and any higher index return the purpose.
		if (col == 0) {
			return ((OtherPeopleData) rowData.get(row)).getCommonName();
		} else if (col == 1) {
			return ((OtherPeopleData) rowData.get(row)).getSerialNumber();
		} else if (col == 2) {
			return ((OtherPeopleData) rowData.get(row)).getValidDate();
		} else if (col == 3) {
			return ((OtherPeopleData) rowData.get(row)).getIssuer();
		} else {
			return ((OtherPeopleData) rowData.get(row)).getPurpose();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			((OtherPeopleData) rowData.get(row)).setCommonName((String) value);
		} else if (col == 1) {
			((OtherPeopleData) rowData.get(row)).setSerialNumber((String) value);
		} else if (col == 2) {
			((OtherPeopleData) rowData.get(row)).setValidDate((String) value);
		} else if (col == 3) {
			((OtherPeopleData) rowData.get(row)).setIssuer((String) value);
		} else if (col == 4) {
			((OtherPeopleData) rowData.get(row)).setPurpose((String) value);
		}
		// Fired even when the column matched no branch, so listeners repaint a cell whose value
		// did not change.
		this.fireTableCellUpdated(row, col);
	}

	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
}
