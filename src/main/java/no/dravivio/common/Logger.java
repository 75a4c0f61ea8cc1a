package no.dravivio.common;

/**
 * The framework's logger; hands each message on to a log4j logger of the same name.
 */
public class Logger {

    private final org.apache.log4j.Logger log;

    private Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    /**
     * @return the root logger
     */
    public static Logger getLogger() {
        // A new wrapper on each call; log4j gives the same logger for a name, so the wrappers act
        // alike.
        return new Logger(org.apache.log4j.Logger.getRootLogger());
    }

    public static Logger getLogger(Class clazz) {
        // The logger is named by the class's fully qualified name.
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void warn(String message, Throwable t) {
        log.warn(message, t);
    }

    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
    }
}
