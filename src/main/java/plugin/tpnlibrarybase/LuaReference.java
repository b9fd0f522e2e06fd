/*
 * Holds one slot in the Lua registry. save pops the stack top into a new reference, get pushes it
 * back, and release frees it. A negative reference marks the slot as empty.
 */
package plugin.tpnlibrarybase;

import com.naef.jnlua.LuaState;

public class LuaReference {
	// Lua registry pseudo-index
	private static final int REGISTRY_INDEX = -10000;

	private int reference = -1;

	public static LuaReference withTop(LuaState L){
		LuaReference ret = new LuaReference();
		ret.save(L);
		return ret;
	}

	public void discard(){
		reference = -1;
	}

	public void get(LuaState L){
		L.rawGet(REGISTRY_INDEX,this.reference);
	}

	public void getAndRelease(LuaState L){
		this.get(L);
		this.release(L);
    }

	public void release(LuaState L ){
		if(valid())
			L.unref(REGISTRY_INDEX,this.reference);
		this.discard();
    }

    public void save(LuaState L){
		// Any earlier reference is freed first so that its registry slot is not kept.
		release(L);
		this.reference = L.ref(REGISTRY_INDEX);
    }

    public boolean valid(){
		return reference >= 0;
    }
}
