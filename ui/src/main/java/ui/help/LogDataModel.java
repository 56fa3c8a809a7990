package ui.help;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * This class is needed to control and use the TableModel.
 */
public class LogDataModel extends AbstractTableModel {
    private static final long serialVersionUID = 529586176290066840L;

    /**
     * Holds the Column names.
     */
    private String[] columnName = {"Date/Time", "Level", "Description"};

    /**
     * Holds the Data model structure.
     */
    private ArrayList rowData;

    /**
     * Removes all the data from the Log Table.
     */
    public void clearTable() {

        rowData.clear();
        fireTableDataChanged();
    }

    /**
     * Constructs a LogDataModel with the ArrayList as its starting data.
     *
     * @param rowData the row data
     */
    public LogDataModel(ArrayList rowData) {

        // The list is kept, not copied, so the caller and this model share it. Every element must
        // be a LogData, or the reads below throw ClassCastException.
        this.rowData = rowData;
    }

    /**
     * Constructs a default LogDataModel with nothing in it.
     */
    public LogDataModel() {

        // A new model starts with no rows, so getRowCount() is 0.
        rowData = new ArrayList<>();
    }

    /**
     * Returns a LogData object for the requested row.
     *
     * @param row the row
     * @return the data
     */
    public LogData getData(int row) {

        // A row outside 0 to size-1 throws IndexOutOfBoundsException.
        LogData data = (LogData) rowData.get(row);

        return data;
    }

    /**
     * Returns the Date and Time of the requested Row.
     *
     * @param row the row
     * @return the date time
     */
    public String getDateTime(int row) {

        LogData data = (LogData) rowData.get(row);

        return data.getDateTime();
    }

    /**
     * Returns the Log Level of the requested Row.
     *
     * @param row the row
     * @return the level
     */
    public String getLevel(int row) {

        LogData data = (LogData) rowData.get(row);

        return data.getLevel();
    }

    /**
     * Returns the Description represented by the requested Row.
     *
     * @param row the row
     * @return the description
     */
    public String getDescription(int row) {

        LogData data = (LogData) rowData.get(row);

        return data.getDescription();
    }

    /**
     * Adds a LogData into the Table.
     *
     * @param data the data
     */
    public void addData(LogData data) {

        rowData.add(data);
        fireTableRowsInserted(rowData.size() - 1, rowData.size() - 1);
    }

    /**
     * Returns the number of rows.
     *
     * @return the row count
     */
    public int getRowCount() {

        return rowData.size();
    }

    /**
     * Returns the number of columns in the Table.
     *
     * @return the column count
     */
    public int getColumnCount() {
        return columnName.length;
    }

    /**
     * Returns the column name of the requested column.
     *
     * @param col the col
     * @return the column name
     */
    public String getColumnName(int col) {

        // col must be less than columnName.length.
        return columnName[col].toString();
    }

    /**
     * Returns if the requested cell can be edited.
     *
     * @param row the row
     * @param col the col
     * @return true, if is cell editable
     */
    public boolean isCellEditable(int row, int col) {
        // Log table is not editable
        return false;
    }

    /**
     * Returns the value at the requested row and column.
     *
     * @param row the row
     * @param col the col
     * @return the value at
     */
    public Object getValueAt(int row, int col) {
        // Column order is 0 = date/time, 1 = level, and every other index = description. This must
        // match the order in columnName.
        if (col == 0) {
            return ((LogData) rowData.get(row)).getDateTime();
        }
        else if (col == 1) {
            return ((LogData) rowData.get(row)).getLevel();
        }
        else {
            return ((LogData) rowData.get(row)).getDescription();
        }
    }

    /**
     * Sets the value at the requested row and column.
     *
     * @param value the value
     * @param row   the row
     * @param col   the col
     */
    public void setValueAt(Object value, int row, int col) {
        // value must be a String, or the cast throws ClassCastException. isCellEditable always
        // returns false, so only code, not the table editor, reaches this.
        if (col == 0) {
            ((LogData) rowData.get(row)).setDateTime((String) value);
        }
        else if (col == 1) {
            ((LogData) rowData.get(row)).setLevel((String) value);
        }
        else {
            ((LogData) rowData.get(row)).setDescription((String) value);
        }

        // Tells the listening views to repaint just this one cell.
        fireTableCellUpdated(row, col);
    }

    /**
     * Sets the table headers.
     *
     * @param columnName the new column name
     */
    public void setColumnName(String[] columnName) {

        // The array is stored as given, and its length becomes the column count. Only indices 0
        // and 1 get their own field in getValueAt.
        this.columnName = columnName;
    }
}
