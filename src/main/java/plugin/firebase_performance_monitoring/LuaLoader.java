package plugin.firebase_performance_monitoring;

import androidx.annotation.NonNull;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.ModuleFunction;

import java.util.HashMap;
import java.util.Map;

/** Implements the Lua interface for the Firebase Performance Monitoring plugin. */
@SuppressWarnings("unused")
public class LuaLoader implements JavaFunction
{
	// Table of available performance traces.
	private static Map<String, Trace> performanceTraces = new HashMap<>();

	/**
	 * Gets the given performance trace.
	 * @param performanceTraceName Performance trace name.
	 * @throws RuntimeException Throws an exception if the given performance trace is not found.
	 */
	@NonNull
	private Trace getTrace(@NonNull String performanceTraceName)
	{
		// Only traces started and not yet stopped are in this static map, which is shared by every
		// LuaLoader instance. An unknown name throws, and the Lua caller sees that as an error.
		Trace trace = performanceTraces.get(performanceTraceName);
		if (trace == null) {
			throw new RuntimeException(String.format("No trace named %s is running", performanceTraceName));
		}
		return trace;
	}
	
	/**
	 * @param incrementMetric(performanceTraceName, metricName, incrementBy)
	 *  Increments a metric value on an existing trace.
	 * @param performanceTraceName (string)
	 *  Name of an existing runnning performance trace.
	 * @param metricName (string)
	 * 	Name of the metric to increment on the trace.
	 * @param incrementBy (number)
	 *  Value to increment the metric by.
	 */
	private int incrementMetric(LuaState L)
	{
		String performanceTraceName = L.checkString(1);
		String metricName = L.checkString(2);
		// All three arguments are checked before the trace lookup, so a bad argument raises its
		// own error even when the trace name is unknown.
		int incrementBy = L.checkInteger(3);
		Trace trace = getTrace(performanceTraceName);
		trace.incrementMetric(metricName, incrementBy);
		return 0;
	}

	/**
	 * @param setAttribute(performanceTraceName, attributeName, value)
	 *  Sets an attribute on a performance trace.
	 * @param performanceTraceName (string)
	 *  Name of an existing runnning performance trace.
	 * @param attributeName (string)
	 * 	Name of an attribute to set on the currently running performance trace.
	 * @param attributeValue (string - optional)
	 *  Value of the attribute name. If omitted, the attribute is removed.
	 */
	private int setAttribute(LuaState L)
	{
		String performanceTraceName = L.checkString(1);
		String attributeName = L.checkString(2);
		// This uses toString rather than checkString so the value can be left out. A missing or
		// nil third argument reads as null, which selects removal below.
		String attributeValue = L.toString(3);
		Trace trace = getTrace(performanceTraceName);
		if (attributeValue != null) {
			trace.putAttribute(attributeName, attributeValue);
		}
		else {
			trace.removeAttribute(attributeName);
		}
		return 0;
	}

	/**
	 * @param enabled (boolean)
	 *  Boolean value determining if the app is to begin gathering devices's performance data.
	 *  On Android, you can set this value to `false` to disable Firebase Performance Monitoring for your app.
	 */
	public static void setPerformanceCollectionEnabled(boolean enabled)
	{
		FirebasePerformance firebasePerformance = FirebasePerformance.getInstance();
		firebasePerformance.setPerformanceCollectionEnabled(enabled);
	}
	
	/**
	 * Initializes and starts a new performance trace.
	 * The trace is considered as 'started' on the device until [stop]Trace is called.
	 * After the trace is started, it can be enriched by calls to [increment]Metric(name, value) and [put]Attribute(name, value)
	 * @param performanceTraceName (string)
	 *  Name of an new performance trace.
	 */
	public static void startNewTrace(@NonNull String performanceTraceName)
	{
		// Do nothing if a trace with the given name already exists.
		if (performanceTraces.containsKey(performanceTraceName)) {
			// A duplicate name is ignored without an error. The trace that is already running
			// keeps its state.
			return;
		}
		// Create and start a new performance trace.
		Trace trace = FirebasePerformance.getInstance().newTrace(performanceTraceName);
		// The trace is started before it is stored, so every entry in the map is a running trace.
		trace.start();
		performanceTraces.put(performanceTraceName, trace);
	}
	
	/**
	 * @param startTrace(performanceTraceName)
	 *  Initializes and starts a new performance trace.
	 *  The trace is considered as 'started' on the devices until [stop]Trace is called.
	 *  After the trace is started, it can be enriched by calls to [increment]Metric(name, value) and [put]Attribute(name, value)
	 * @param performanceTraceName (string)
	 *  Name of the trace as it will be shown on the Firebase Console.
	 *
	 * @return nil
	 */
	private int startTrace(LuaState L)
	{
		String performanceTraceName = L.checkString(1);
		// This duplicate check comes before startNewTrace, so a Lua caller gets an error instead
		// of the silent no-op that startNewTrace gives Java callers.
		if (performanceTraces.containsKey(performanceTraceName)) {
			throw new RuntimeException(String.format("A trace named %s is already running", performanceTraceName));
		}
		startNewTrace(performanceTraceName);

		return 0;
	}

	/**
	 * @param stopTrace(performanceTraceName)
	 *  Stops a performance trace.
	 * @param performanceTraceName (string)
	 *  Name of the trace as it will be shown on the Firebase Console.
	 *
	 * @return nil
	 */
	private int stopTrace(LuaState L, boolean ignoreTraceMissing)
	{
		String performanceTraceName = L.checkString(1);

		// This is the stopTraceIfExists path, where an unknown name returns quietly.
		if (ignoreTraceMissing && !performanceTraces.containsKey(performanceTraceName)) {
			// Don't throw error.
			return 0;
		}

		Trace trace = getTrace(performanceTraceName);
		trace.stop();
		// The entry is removed only after stop, which frees the name so startTrace can use it
		// again.
		performanceTraces.remove(performanceTraceName);
		return 0;
	}

	/**
	 * Called when this plugin is being loaded via the Lua require() function.
	 * @param L Reference to the Lua state that the Lua require() function was called in.
	 * @return Returns the number of values that the Lua require() function will return.
	 */
	@Override
	public int invoke(LuaState L) {
		// Register this plugin into Lua with the following functions.
		return L.pushModuleTable(new ModuleFunction[]{
			new ModuleFunction("startTrace", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return startTrace(L);
				}
			}),
			new ModuleFunction("setAttribute", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return setAttribute(L);
				}
			}),
			new ModuleFunction("incrementMetric", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return incrementMetric(L);
				}
			}),
			new ModuleFunction("stopTrace", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					// stopTrace raises an error for an unknown name. stopTraceIfExists (below)
					// ignores it.
					return stopTrace(L, false);
				}
			}),
			new ModuleFunction("stopTraceIfExists", new JavaFunction() {
				@Override
				public int invoke(LuaState L) {
					return stopTrace(L, true);
				}
			})
		});
	}
}
