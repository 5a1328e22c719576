#!/usr/bin/env python3
"""Stand-in remote controller: a plain replacement for the RC the app reads, for tests.

It is not the controller's firmware. It makes a pseudo-terminal, links its device at --link (the
app's serial port, AppSettings.rcSerialPath) and speaks the key rule of the README ("Remote-
controller keys") there: "AT+KEY -k<id> -?" -> "AT+OK -k<id> -v<value>"; "AT+KEY -k<id> -v<value>"
sets a key; "-l1"/"-l0" start and stop pushes "AT+KEY -k<id> -v<value>" on each change. Its model
(key RemoteControllerKey_KeyModel) comes from --model. A test changes the sticks and buttons
through the control port (TCP 127.0.0.1:7001, one line in, the state as JSON out):
  CHANNELS 1500,1500,...  -> sets the channel values (both channel keys);  STATE;
  CLOSE -> the controller goes away (its port closes);  OPEN -> it comes back (a new port at --link);
  MODEL <name> -> the model it reports from then on.
Usage: standin_rc.py --link target/rc-tty --model H12Pro
"""
import argparse, json, os, pty, re, select, socketserver, threading, time, tty

CHANNELS = "RemoteControllerKey_KeyChannels"
H16_CHANNELS = "RemoteControllerKey_KeyH16Channels"
LOCK = threading.RLock()
KEYS = {}
LISTENED = set()
RECEIVED = []
MASTER = [None]
SLAVE = [None]
CLOSING = threading.Event()
LINK = [None]
READS = [0]  # lines received in all


def write(line):
    fd = MASTER[0]
    if fd is not None:
        os.write(fd, (line + "\r").encode())


def handle(line):
    m = re.match(r"AT\+KEY\s+(.*)$", line)
    if not m:
        return "AT+ERR"
    opts = {t[:2]: t[2:] for t in m.group(1).split() if t.startswith("-")}
    key = opts.get("-k")
    if not key:
        return "AT+ERR"
    if opts.get("-?") == "" or "-?" in m.group(1):
        return "AT+OK -k%s -v%s" % (key, KEYS[key]) if key in KEYS else "AT+ERR -k%s" % key
    if "-l" in opts:
        (LISTENED.add if opts["-l"] == "1" else LISTENED.discard)(key)
        return "AT+OK -k%s" % key
    if "-v" in opts:
        KEYS[key] = opts["-v"]
        return "AT+OK -k%s -v%s" % (key, opts["-v"])
    return "AT+ERR -k%s" % key


def open_link(link):
    """A new pseudo-terminal whose device the link points at, served on a thread of its own."""
    CLOSING.clear()
    LISTENED.clear()
    master, slave = pty.openpty()
    tty.setraw(slave)
    MASTER[0] = master
    SLAVE[0] = slave
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    threading.Thread(target=serve_link, daemon=True).start()


def serve_link():
    pending = b""
    fd, slave = MASTER[0], SLAVE[0]
    while True:
        if CLOSING.is_set():
            os.close(fd)
            os.close(slave)
            with LOCK:
                MASTER[0] = None
            return
        if not select.select([fd], [], [], 0.1)[0]:
            continue
        try:
            data = os.read(fd, 4096)
        except OSError:
            return
        pending += data
        while b"\r" in pending:
            raw, pending = pending.split(b"\r", 1)
            line = raw.decode("utf-8", "replace").strip()
            if not line:
                continue
            with LOCK:
                READS[0] += 1
                RECEIVED.append(line)
                del RECEIVED[:-200]
                write(handle(line))


class Control(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            words = raw.decode().split()
            if words[:1] == ["OPEN"]:
                # A CLOSE just before takes up to 0.1 s to finish.
                for _ in range(30):
                    if MASTER[0] is None:
                        open_link(LINK[0])
                        break
                    if not CLOSING.is_set():
                        break
                    time.sleep(0.1)
            with LOCK:
                if words[:1] == ["CHANNELS"] and len(words) == 2:
                    for key in (CHANNELS, H16_CHANNELS):
                        changed = KEYS.get(key) != words[1]
                        KEYS[key] = words[1]
                        if changed and key in LISTENED:
                            write("AT+KEY -k%s -v%s" % (key, words[1]))
                elif words[:1] == ["CLOSE"]:
                    CLOSING.set()
                elif words[:1] == ["MODEL"] and len(words) == 2:
                    KEYS["RemoteControllerKey_KeyModel"] = words[1]
                out = json.dumps({"keys": KEYS, "listened": sorted(LISTENED), "received": RECEIVED, "reads": READS[0]})
            self.wfile.write((out + "\n").encode())


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--link", default="target/rc-tty")
    parser.add_argument("--model", default="H12Pro")
    args = parser.parse_args()
    KEYS["RemoteControllerKey_KeyModel"] = args.model
    KEYS[CHANNELS] = KEYS[H16_CHANNELS] = ",".join(["1500"] * 16)
    LINK[0] = args.link
    open_link(args.link)
    print("stand-in RC %s at %s" % (args.model, args.link), flush=True)
    Server(("127.0.0.1", 7001), Control).serve_forever()


if __name__ == "__main__":
    main()
