/*
 * Exposes a list of AuthorityData rows to a Swing table with four read-only columns in header
 * order: common name, valid date, signer, purpose. getValueAt and setValueAt pick the field by
 * column index, and setValueAt then notifies listeners of that single cell.
 */
package ui.ca.data;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class AuthorityDataModel extends AbstractTableModel { 
	

	private static final long serialVersionUID = 1L;
	
	private String[] columnName = { "Common Name","Valid Date", "Signer",
			"Purpose"};
	
	/**
	 * Shared with the caller when passed to the constructor; every element must be an
	 * AuthorityData for the casts to succeed.
	 */
	private ArrayList rowData;//==author data 的集合
	
	public AuthorityDataModel(ArrayList rowData) {
		this.rowData = rowData;
	
	}
	
	public AuthorityDataModel() {
		rowData = new ArrayList();
	}
	
	public AuthorityData getData(int row) {
		AuthorityData data =  (AuthorityData)rowData.get(row);
		return data;
	}
	
	public String getCommonName(int row) {
		AuthorityData data = getData(row);
		return data.getCommonName();
	}
	
	public String getValidDate(int row) {
		AuthorityData data = getData(row);
		return data.getValidDate();
	}
	
	public String getSigner(int row) {
		AuthorityData data = getData(row);
		return data.getSigner();
	}
	
	public String getPurpose(int row) {
		AuthorityData data = getData(row);
		return data.getPurpose();
	}
	
	public void addData(AuthorityData data) {
		rowData.add(data);//添加一行数据
	}
	
	@Override
	public int getRowCount() {
		//返回表格的行数
		return rowData.size(); //返回author data的集合的大小
	}

	@Override
	public int getColumnCount() {
		//返回表的列数
		return columnName.length;
	}
	
	@Override
	public String getColumnName(int col) {
		//返回指定列的表头名
		return columnName[col].toString();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		//返回表格里是否能进行数据编辑，false为不能编辑
		return false;
	}

	/**
	 * Columns 0 to 2 map to their fields and every other index, including 3 and any larger value,
	 * returns the purpose; a row outside the list makes the list throw IndexOutOfBoundsException.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		//返回指定位置的数值
		if(col==0) {
			return ((AuthorityData)rowData.get(row)).getCommonName();
		}else if(col==1) {
			return ((AuthorityData)rowData.get(row)).getValidDate();
		}else if(col==2) {
			return ((AuthorityData)rowData.get(row)).getSigner();
		}else{
			return ((AuthorityData)rowData.get(row)).getPurpose();
		}	
	}
	
	@Override
	public void setValueAt(Object value, int row, int col) {
		
	    // A column index outside 0 to 3 changes nothing, yet the update event below is still fired
	    // for it.
	    if(col==0){
			((AuthorityData)rowData.get(row)).setCommonName((String)value);
		}else if(col==1){
			((AuthorityData)rowData.get(row)).setValidDate((String)value);
		}else if(col==2){
			((AuthorityData)rowData.get(row)).setSigner((String)value);
		}else if(col==3){
			((AuthorityData)rowData.get(row)).setPurpose((String)value);
		}		
	    this.fireTableCellUpdated(row, col);
	}
	
	public void setColumnName(String[] columnName) {
		this.columnName = columnName;
	}
}
