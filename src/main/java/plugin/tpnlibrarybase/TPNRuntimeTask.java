package plugin.tpnlibrarybase;

/**
 * Work to run on the game thread, against the game's Lua state.
 */
public interface TPNRuntimeTask {

    void executeUsing(TPNRuntime runtime);

}
