/*
 * Adapts a list of AgentCertificateData rows to a Swing table: the row index selects a list
 * element and the column index selects one of its five fields, in the order of the header array.
 * Rows are appended through addData, cells are read through getValueAt and written back through
 * setValueAt, which notifies listeners of the one changed cell.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AgentCertificateDataModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Header text by column index; index 0 to 4 matches the field order used in getValueAt and
	 * setValueAt.
	 */
	private String[] columnName = { "Common Name", "Serial Number",
			"Valid Date", "Issuer", "Purpose" };

	/**
	 * Raw list expected to hold only AgentCertificateData; any other element makes the casts below
	 * throw ClassCastException.
	 */
	private ArrayList rowData;

	/**
	 * Keeps the caller's list itself, so later changes to it by either side are seen by both.
	 */
	public AgentCertificateDataModel(ArrayList rowData) {
		this.rowData = rowData;
	}

	public AgentCertificateDataModel() {
		rowData = new ArrayList();
	}

	public AgentCertificateData getData(int row) {
		AgentCertificateData data = (AgentCertificateData) rowData.get(row);
		return data;
	}

	public String getCommonName(int row) {
		AgentCertificateData data = getData(row);
		return data.getCommonName();
	}

	public String getSerialNumber(int row) {
		AgentCertificateData data = getData(row);
		return data.getSerialNumber();
	}

	public String getValidDate(int row) {
		AgentCertificateData data = getData(row);
		return data.getValidDate();
	}

	public String getIssuer(int row) {
		AgentCertificateData data = getData(row);
		return data.getIssuer();
	}

	public String getPurpose(int row) {
		AgentCertificateData data = getData(row);
		return data.getPurpose();
	}

	/**
	 * Appends without firing a table event, so a table already showing this model is not told of
	 * the new row here.
	 */
	public void addData(AgentCertificateData data) {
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
		// Every cell is read-only, so a JTable never starts an editor and setValueAt is reached
		// only from code.
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		if (col == 0) {
			return ((AgentCertificateData) rowData.get(row)).getCommonName();
		} else if (col == 1) {
			return ((AgentCertificateData) rowData.get(row)).getSerialNumber();
		} else if (col == 2) {
			return ((AgentCertificateData) rowData.get(row)).getValidDate();
		} else if (col == 3) {
			return ((AgentCertificateData) rowData.get(row)).getIssuer();
		} else {
			return ((AgentCertificateData) rowData.get(row)).getPurpose();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (col == 0) {
			((AgentCertificateData) rowData.get(row))
					.setCommonName((String) value);
		} else if (col == 1) {
			((AgentCertificateData) rowData.get(row))
					.setSerialNumber((String) value);
		} else if (col == 2) {
			((AgentCertificateData) rowData.get(row))
					.setValidDate((String) value);
		} else if (col == 3) {
			((AgentCertificateData) rowData.get(row)).setIssuer((String) value);
		} else if (col == 4) {
			((AgentCertificateData) rowData.get(row)).setPurpose((String) value);
		}
		this.fireTableCellUpdated(row, col);
	}

	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
}
