-- Stands in for the app's XMPP server (usmep-voip-1): Debian's prosody, started by stubs/prosody/start.sh.
-- Local only, no TLS, plain SASL allowed (Smack 3.2.1 has no SCRAM), accounts stored in plain text.

-- Data, pidfile and log go to $PROSODY_DATA (default /tmp/unicomwork-prosody), which must be writable.
local data = ENV_PROSODY_DATA or "/tmp/unicomwork-prosody"
data_path = data
pidfile = data .. "/prosody.pid"
log = { info = data .. "/prosody.log" }
certificates = data -- none: no TLS

-- CI runs as root; otherwise prosody would switch to the 'prosody' user, who cannot write data_path.
run_as_root = true

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "posix"; }
modules_disabled = { "s2s"; }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true

VirtualHost "usmep-voip-1"
