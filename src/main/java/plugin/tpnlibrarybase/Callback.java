/*
 * Callback that is invoked with arguments given as varargs or as an array.
 */
package plugin.tpnlibrarybase;

public interface Callback {

    void invokeWith(Object... args);

    void invokeWithArray(Object[] args);

}
