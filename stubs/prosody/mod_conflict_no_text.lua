-- Stand-in: prosody module for the XMPP server; sends a bare <conflict/> stream error (Smack 3.2.1 names the error after its last child).
module:hook("pre-session-close", function(event)
	local r = event.reason
	if type(r) == "table" and r.condition == "conflict" then event.reason = "conflict" end
end)
