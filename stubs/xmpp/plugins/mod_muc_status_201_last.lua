-- Makes smack 3.2.1's MultiUserChat.create() work with prosody's MUC.
-- smack 3.2.1 keeps only the last <status/> of a muc#user <x/>; prosody tells the creator of a new
-- room <status code='201'/> first and <status code='110'/> last, so create() never sees 201
-- ("Creation failed - Missing acknowledge of room creation."), leaves and the room is gone.
-- This moves the 201 status to the end of the <x/> in presences delivered to local users.
-- Loaded on the VirtualHost.
local st = require "util.stanza";

local xmlns_muc_user = "http://jabber.org/protocol/muc#user";

module:hook("presence/full", function (event)
	local x = event.stanza:get_child("x", xmlns_muc_user);
	if not x then return; end
	local created = false;
	x:maptags(function (tag)
		if tag.name == "status" and tag.attr.code == "201" then
			created = true;
			return nil;
		end
		return tag;
	end);
	if created then
		x:add_direct_child(st.stanza("status", { code = "201" }));
	end
end, 1000);
