package eu.elnerex.mapi.core.machine;

/**
 * Answer to a terminal input command.
 */
public interface InputCommandCallback {
    void input(String input);

    void abort();
}
