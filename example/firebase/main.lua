-- The Firebase example: performance traces, Remote Config (the server's values come from the
-- file that -Dfirebase.remoteconfig names) and Storage.
local perf = require "plugin.firebase_performance_monitoring"
perf.stopTraceIfExists("boot_until_before_lua_loading")
print("boot trace stopped")

local config = require "plugin.firebase_remote_config"
print("remote config ready: " .. tostring(config.init()))
config.fetch(function(ok)
  print("fetched: " .. tostring(ok) .. ", activated: " .. tostring(config.activateFetched()))
  print("welcome_message = " .. tostring(config.getString("welcome_message")))
  print("daily_coins = " .. tostring(config.getNumber("daily_coins")))
  print("show_tutorial = " .. tostring(config.getBoolean("show_tutorial")))
end)

local storage = require "plugin.firebase_storage"
storage.init()
perf.startTrace("save_game")
storage.save("save1", "level=3", function(saved)
  print("saved: " .. tostring(saved))
  storage.load("save1", function(loaded, data)
    print("loaded: " .. tostring(loaded) .. " " .. tostring(data))
    perf.incrementMetric("save_game", "saves", 1)
    perf.stopTrace("save_game")
    print("save_game trace stopped")
  end)
end)
