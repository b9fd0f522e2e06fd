package plugin.tpnlibrarybase;

/**
 * Hands tasks to the game thread; set by the engine through the environment.
 */
public interface TPNRuntimeTaskDispatcher {

    void send(TPNRuntimeTask task);

}
