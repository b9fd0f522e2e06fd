-- The example game: the base plugin, runtime events and the activity indicator.
local Runtime = {}
function Runtime:dispatchEvent(event)
  local fields = {}
  for key, value in pairs(event) do fields[#fields + 1] = key .. "=" .. tostring(value) end
  table.sort(fields)
  print("event: " .. table.concat(fields, " "))
end
package.loaded["tplove.Runtime"] = Runtime

local base = require "plugin.tpnlibrarybase"
base.init()
print("plugin.tpnlibrarybase initialised")

local indicator = require "plugin.tpnactivityindicator"
indicator.setActivityIndicator(true)
print("activity indicator on")
indicator.setActivityIndicator(false)
print("activity indicator off")
