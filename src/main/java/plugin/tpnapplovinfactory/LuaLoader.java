/*
 * Exposes a Lua module table with a single function, new, which builds a fresh AdNetwork, pushes a
 * name such as TPNAppLovin-0, then TPNAppLovin-1, and hands the Lua stack to that network.
 */
package plugin.tpnapplovinfactory;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

public class LuaLoader implements JavaFunction {
  private int currentId = 0;

  private int newInstance(LuaState L) {
    String instanceName = "TPNAppLovin-" + currentId;
    currentId += 1;

    AdNetwork adNetwork = new AdNetwork();

    L.pushString(instanceName);
    adNetwork.invoke(L);

    return 1;
  }

  @Override
  public int invoke(final LuaState L) {
    return L.pushModuleTable(new ModuleFunction[]{new ModuleFunction("new", new JavaFunction() {
      @Override
      public int invoke(LuaState L) {
        return newInstance(L);
      }
    })});
  }
}
