-- Part of the live-chat XMPP stand-in: LiveActivity joins the room with each user's own account
-- password as the room password, and Prosody would make the first joiner's password the password
-- of a room that join creates, locking every other user out. Rooms on this service are open, so
-- that password is dropped once the room is made (this runs after Prosody's own handler).
module:hook("muc-room-pre-create", function (event)
	event.room._data.password = nil;
end, -1);
