-- The services example: Swrve (resources from the file that -Dswrve.resources names), AppLovin
-- rewarded ads, Facebook app events (the deferred link from -Dfacebook.deferredapplink) and
-- Instant Apps.
local swrve = require "plugin.swrve"
swrve.setUserId("player-1")
swrve.track("game_started", {mode = "story"})

local ads = require("plugin.tpnapplovinfactory").new()
local retried = false
ads.registerIncentivizedAvailabilityChanged(function(zone, available)
  print("rewarded ad " .. zone .. " available: " .. tostring(available))
  if available then
    ads.showIncentivized(zone)
  elseif not retried then
    retried = true
    ads.cacheIncentivized(zone)
  end
end)
ads.registerIncentivizedClosed(function(zone, rewarded)
  print("rewarded ad " .. zone .. " closed, reward: " .. tostring(rewarded))
end)
ads.init({hasUserConsent = true})
ads.cacheIncentivized("level_end")

swrve.fetch(function(available) print("swrve resources: " .. tostring(available)) end, function(abTest)
  print("swrve A/B test: " .. abTest .. ", difficulty = " .. tostring(swrve.getString("difficulty")))
end)

local facebook = require "plugin.tpnfacebook"
facebook.initAppEvents()
local achievedLevel = facebook.getPreDefinedEvents().achievedLevel
facebook.track(achievedLevel, {[facebook.getEventParameters().level] = "3"})
print("facebook event tracked: " .. achievedLevel)
facebook.fetchDeferredAppLink(function(link)
  print(link and ("deferred app link: " .. link.original) or "no deferred app link")
end)

local instantApp = require "plugin.tpninstantapp"
print("install prompt shown: " .. tostring(instantApp.showInstallPrompt("example")))
