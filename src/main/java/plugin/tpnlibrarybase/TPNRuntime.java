package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;

/**
 * The running game, as seen by a task on the game thread.
 */
public interface TPNRuntime {

    LuaState getLuaState();

}
