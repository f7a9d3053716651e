package mh;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The printers that every line of LogUtil reaches, in the order they were added.
 */
public final class LogConfig {

    public interface Printer {
        void log(int priority, String tag, String message, Throwable t);
    }

    private static final List<Printer> printers = new CopyOnWriteArrayList<>();

    public static void addPrinter(Printer printer) {
        printers.add(printer);
    }

    public static List<Printer> getPrinters() {
        return printers;
    }
}
