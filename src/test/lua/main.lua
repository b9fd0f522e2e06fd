-- The tests' game: it keeps each runtime event it receives in the global events.
events = {}
package.loaded["tplove.Runtime"] = {
  dispatchEvent = function(self, event) events[#events + 1] = event end
}
