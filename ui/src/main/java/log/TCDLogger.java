/*
 * Sets the log4j logger named tcd.pki to INFO when the class loads; the package-private
 * constructor repeats that setup and logs again.
 */
package log;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class TCDLogger {
    public static String LOGGER_NAME = "tcd.pki";

    private static Logger logger = Logger.getLogger(LOGGER_NAME);
    static {
        logger.setLevel(Level.INFO);
        logger.info("TCDLogger initiated.");
    }

    TCDLogger() {
        logger = Logger.getLogger(LOGGER_NAME);
        logger.setLevel(Level.INFO);
        logger.info("TCDLogger initiated.");
    }
}
