package ui.help;

/**
 * Stores data about a single log entry.
 */
public class LogData {

    /** The date time. */
    private String dateTime;

    /** The level. */
    private String level;

    /** The description. */
    private String description;

    /**
     * Instantiates a new log data.
     *
     * @param dateTime    the date time
     * @param level       the level
     * @param description the description
     */
    public LogData(String dateTime, String level, String description) {
        // Values are stored as given, with no parsing or null check. The log table shows all three
        // as plain text.
        this.dateTime = dateTime;
        this.level = level;
        this.description = description;
    }

    /**
     * Gets the date time.
     *
     * @return the date time
     */
    public String getDateTime() {

        return dateTime;
    }

    /**
     * Gets the level.
     *
     * @return the level
     */
    public String getLevel() {

        return level;
    }

    /**
     * Gets the description.
     *
     * @return the description
     */
    public String getDescription() {

        return description;
    }

    /**
     * Sets the date time.
     *
     * @param dateTime the new date time
     */
    public void setDateTime(String dateTime) {

        // LogDataModel.setValueAt calls this for column 0, passing the cell value cast to String.
        this.dateTime = dateTime;
    }

    /**
     * Sets the level.
     *
     * @param level the new level
     */
    public void setLevel(String level) {

        this.level = level;
    }

    /**
     * Sets the description.
     *
     * @param description the new description
     */
    public void setDescription(String description) {

        this.description = description;
    }
}
