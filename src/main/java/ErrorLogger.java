/**
 * Writes caught exceptions to the console with the place they were caught.
 */
final class ErrorLogger {
    static final void log(Exception exception, String where) {
        System.out.println("ERROR [" + where + "] " + exception);
    }

    private ErrorLogger() {
    }
}
