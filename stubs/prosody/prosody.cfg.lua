-- Stand-in for the channel's live-chat XMPP server (Prosody 0.12 configuration): LiveActivity
-- logs in on host "localhost", port 5222, as "guest" or "<facebook id>_<name>", registers the
-- account in-band when the login fails and joins the room named by the live feed's chat.room
-- (stubs/backend/data.json: "ajdapekkan5001@conference.localhost").
-- Start (the data folder must exist first):
--   mkdir -p /tmp/prosody-belroto && prosody -F --config stubs/prosody/prosody.cfg.lua &
-- (-F keeps it in the foreground; that is also the default when started as "prosody".)

run_as_root = true
data_path = "/tmp/prosody-belroto"
pidfile = "/tmp/prosody-belroto/prosody.pid"
log = { info = "/tmp/prosody-belroto/prosody.log" }
-- No certificates: the chat runs without TLS. Pointing here keeps Prosody from looking for a
-- certs folder next to this file.
certificates = "/tmp/prosody-belroto"

-- This folder, for mod_muc_open_rooms; absolute (from the repository root Prosody is started in)
-- because Prosody moves into data_path before it loads modules.
plugin_paths = { require("lfs").currentdir() .. "/stubs/prosody" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }

modules_enabled = { "disco", "roster", "saslauth", "register", "ping" }
modules_disabled = { "s2s", "s2s_auth_certs", "offline" }

authentication = "internal_plain"
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "localhost"

Component "conference.localhost" "muc"
    modules_enabled = { "muc_open_rooms" }
    -- Rooms open as soon as the first occupant joins, without waiting for configuration.
    muc_room_locking = false
