#!/usr/bin/env python3
"""Stand-in camera and gimbal: a plain replacement for the device the app drives, for tests.

It is not the device's firmware: it keeps each setting it is sent and answers the app's commands
as the app's code expects (README, "Camera link"), so a get after a set returns the new value.
- AT lines ("AT+CMD -x1 ...\\r\\n"): AT+OK with the options now in force, AT+ERR when refused;
  "AT+VER -?" answers "AT+OK -b0 -h<model> -v<gimbal version>".
- #TP frames: gimbal frames (address UG) change the gimbal and get no reply; camera and lens
  frames (UD, UM) are answered with the same address and command, control 'w' and the value now
  in force, or control 'e' and data "00" when the frame is malformed, its checksum wrong or its
  command unknown.
- The AI camera (UDP 1030) pushes AT+TRACK while a target is tracked and AT+FCATT while the
  attitude push is on.
- Firmware upgrades: an FTP server (TCP 21, user and password "upgrade") keeps each uploaded
  file; "AT+UPGRADE/<md5>/<name>" is answered "AT+UPGRADE OK" when the file called name has that
  md5 (else "AT+UPGRADE ERR"); from then on the camera runs the version the file carries (its zip
  entry "version", or an entry named V...), which "AT+INFO" and the VER frame report.
Ports: UDP 5000, 9002, 12580, 1030; TCP 5000, 5001, 8100, 21; TCP 554 and 555 only accept.
A control port (TCP 7000, one line in, one line out) lets a test look and steer:
  STATE -> the whole state as JSON;  SILENT 1|0 -> stop or resume answering;  MODEL <name>;
  CLEAR -> forget the messages received (each kept as "<port> <message>");  CORRUPT 1|0 -> uploads lose their last byte, or not;
  REFUSE <n> -> the next firmware frame n is answered AT+ERR;  RESET -> back to the state it started with;  DROP <port> -> close the TCP links on that port;  SET <command> <value> -> a camera value, as if set.
Usage: standin_camera.py --bind 192.168.77.2 --model C12 [--version 0.2.8] [--gimbal-version 12]
"""
import argparse
import hashlib
import io
import json
import zipfile
import socket
import socketserver
import threading
import time

LOCK = threading.RLock()
STATE = {}
ARGS = []
CONNS = {}
SILENT = [False]


def checksum(text):
    return "%02X" % (sum(text.encode()) & 0xFF)


def tp_frame(address, control, command, data):
    body = "#TP%s%X%s%s%s" % (address, len(data), control, command, data)
    return body + checksum(body)


# Camera and lens values: command -> (address, layout check, default). The layout is a regex.
import re
HEX2, HEX4 = r"[0-9A-F]{2}", r"[0-9A-F]{4}"
CAMERA = {
    "CAP": ("UD", r"01", "00"),
    "REC": ("UD", r"0[01]", "00"),
    "VER": ("UD", None, None),
    "MOD": ("UD", None, None),
    "VOM": ("UD", r"[01][01]" + HEX2 + HEX2 + HEX4, "00" + "1E" + "1E" + "0FA0"),
    "IQE": ("UD", "(" + HEX2 + "){6}", "32" * 5 + "00"),
    "TIM": ("UD", r"\d{6}\.00\d{6}", ""),
    "IPV": ("UD", r"\d{1,3}(\.\d{1,3}){3}", None),
    "GTW": ("UD", r"\d{1,3}(\.\d{1,3}){3}", None),
    "OSD": ("UD", r"0[01]", "01"),
    "SDC": ("UD", None, "00F000" + "00A000"),
    "RNG": ("UD", None, "04D2"),
    "TPL": ("UD", HEX2, "00"), "TSM": ("UD", HEX2, "00"), "TPC": ("UD", r"01", "00"),
    "TSH": ("UD", HEX2, "32"), "TDE": ("UD", HEX2, "32"), "TBR": ("UD", HEX2, "32"), "TCR": ("UD", HEX2, "32"),
    "TAN": ("UD", HEX2, "32"), "TTN": ("UD", HEX2, "32"), "TGM": ("UD", HEX2, "32"),
    "FLP": ("UD", HEX2, "00"), "FPS": ("UD", HEX2, "1E"), "BRT": ("UD", HEX4, "0FA0"), "GOP": ("UD", HEX2, "1E"),
    "RES": ("UD", HEX2, "01"), "ENC": ("UD", HEX2, "00"), "DNM": ("UD", HEX2, "00"), "TTB": ("UD", HEX2, "00"),
    "ECF": ("UD", HEX2 + HEX2 + HEX4 + HEX2 + HEX2, None), "RBT": ("UD", r"01", "00"),
    "ZMR": ("UM", HEX2, "00"), "ZMS": ("UM", r"0[12]", "00"), "ZMC": ("UM", r"0[0-2]", "00"),
    "FCC": ("UM", r"0[0-2]", "00"),
}
ZOOM_MAX = 67


def initial_state(args):
    s = {"model": args.model, "version": args.version, "gimbal_version": args.gimbal_version,
         "ip": args.bind, "gateway": ".".join(args.bind.split(".")[:3] + ["1"]),
         "gimbal": {"yaw": 0.0, "pitch": 0.0, "roll": 0.0, "yaw_speed": 0, "pitch_speed": 0,
                    "ptz": [], "attitude_push": False},
         "photos": 0, "camera": {k: v[2] for k, v in CAMERA.items() if v[2] is not None},
         "at": {"LED": {"-e": "0"}, "AI": {"-e": "0"}, "HDR": {"-e": "0"}, "INSTALL": {"-a": "0"},
                "RSTFRAME": {"-f": "10"}, "FCATT": {"-e": "0"},
                "METER": {o: "0" for o in ["-m", "-a", "-b", "-c", "-d", "-w", "-x", "-y"]}},
         "tracking": None, "received": [], "boot": 0, "temp": {"value": 253, "calibration": 0}, "video_clients": {}, "uploads": {}, "upgrades": 0}
    return s


def camera_value(command):
    c = STATE["camera"]
    if command == "VER":
        return STATE["version"]
    if command == "MOD":
        return STATE["model"]
    if command == "IPV":
        return STATE["ip"]
    if command == "GTW":
        return STATE["gateway"]
    if command == "ECF":
        return c["FPS"] + c["GOP"] + c["BRT"] + c["RES"] + c["ENC"]
    return c.get(command)


def zoom_loop(command, direction):
    """ZMC/FCC 01 and 02 move the lens a step each 100 ms until 00 comes."""
    key = "ZMR" if command == "ZMC" else "FOCUS"
    while True:
        time.sleep(0.1)
        with LOCK:
            if STATE["camera"].get(command) != direction:
                return
            value = int(STATE["camera"].get(key, "00"), 16) + (1 if direction == "01" else -1)
            STATE["camera"][key] = "%02X" % max(0, min(ZOOM_MAX, value))


def handle_camera_write(command, data):
    c = STATE["camera"]
    if command == "CAP":
        STATE["photos"] += 1
    elif command == "IPV":
        STATE["ip"] = data
    elif command == "GTW":
        STATE["gateway"] = data
    elif command == "ZMS":
        c["ZMR"] = "%02X" % max(0, min(ZOOM_MAX, int(c["ZMR"], 16) + (1 if data == "01" else -1)))
        return c["ZMR"]
    elif command == "ZMR":
        if int(data, 16) > ZOOM_MAX:
            return None
    elif command == "ECF":
        c["FPS"], c["GOP"], c["BRT"], c["RES"], c["ENC"] = data[0:2], data[2:4], data[4:8], data[8:10], data[10:12]
        return data
    elif command in ("ZMC", "FCC") and data != "00":
        threading.Thread(target=zoom_loop, args=(command, data), daemon=True).start()
    elif command == "TPC":
        c["TPC_COUNT"] = c.get("TPC_COUNT", 0) + 1
    c[command] = data
    return data


def handle_gimbal(command, data):
    g = STATE["gimbal"]

    def angle(hex4):
        v = int(hex4, 16)
        return (v - 0x10000 if v >= 0x8000 else v) / 100.0

    def speed(hex2):
        v = int(hex2, 16)
        return v - 0x100 if v >= 0x80 else v
    if command == "GAY":
        g["yaw"] = angle(data[0:4])
    elif command == "GAP":
        g["pitch"] = angle(data[0:4])
    elif command == "GAR":
        g["roll"] = angle(data[0:4])
    elif command == "GAM":
        g["yaw"], g["pitch"] = angle(data[0:4]), angle(data[6:10])
    elif command == "GSY":
        g["yaw_speed"] = speed(data)
    elif command == "GSP":
        g["pitch_speed"] = speed(data)
    elif command == "GSM":
        g["yaw_speed"], g["pitch_speed"] = speed(data[0:2]), speed(data[2:4])
    elif command == "GAA":
        g["attitude_push"] = data == "01"
    elif command == "PTZ":
        g["ptz"].append(data)
        if data == "05":
            g["yaw"] = g["pitch"] = 0.0
        elif data == "01":
            g["pitch"] = 0.0
        elif data == "02":
            g["pitch"] = -90.0


def handle_tp(frame):
    """One #TP frame; returns the reply frame or None."""
    m = re.match(r"#[Tt][Pp](..)([0-9A-Fa-f])([rwRW])(...)(.*)(..)$", frame)
    if not m:
        return None
    address, length, control, command, data, crc = m.groups()
    if checksum(frame[:-2]) != crc.upper() or len(data) != int(length, 16):
        return tp_frame(address, "e", command, "00")
    if address == "UG":
        handle_gimbal(command, data)
        return None
    spec = CAMERA.get(command)
    if spec is None or spec[0] != address:
        return tp_frame(address, "e", command, "00")
    if control in "rR":
        value = camera_value(command)
        return tp_frame(address, "w", command, value) if value is not None else tp_frame(address, "e", command, "00")
    if spec[1] is None or not re.fullmatch(spec[1], data):
        return tp_frame(address, "e", command, "00")
    value = handle_camera_write(command, data)
    return tp_frame(address, "w", command, value) if value is not None else tp_frame(address, "e", command, "00")


def tp_frames(text):
    """The #TP frames in text: header, address, length digit, control, command, data, checksum."""
    frames, i = [], 0
    while True:
        m = re.compile(r"#[Tt][Pp]..([0-9A-Fa-f])").search(text, i)
        if not m:
            return frames
        end = m.start() + 14 + int(m.group(1), 16)
        frames.append(text[m.start():end])
        i = end


def parse_options(text):
    return {t[:2]: t[2:] for t in text.split() if t.startswith("-") and len(t) >= 2}


def handle_at(line, port, reply_to):
    """One AT line; returns the reply line or None."""
    m = re.match(r"AT\+([A-Z0-9]+)\s*(.*)$", line)
    if not m:
        return "AT+ERR"
    command, rest = m.group(1), m.group(2).strip()
    opts = parse_options(rest)
    at = STATE["at"]
    if command == "VER":
        if rest == "-?":
            return "AT+OK -b%d -h%s -v%s" % (STATE["boot"], STATE["model"], STATE["gimbal_version"])
        if rest == "-b1":
            return "AT+KEY"
        if rest == "-k123456":
            STATE["boot"] = 1  # the gimbal board waits for its firmware
            STATE["mcu_frames"] = {}
            return "AT+OK"
        return "AT+ERR"
    if command == "TEMP":
        # Temperature in tenths of a degree; calibration runs 0 -> 50 -> 100 per query once started.
        t = STATE["temp"]
        if rest == "-t?":
            return "AT+t=%d" % t["value"]
        if rest == "-c1":
            t["calibration"] = max(t["calibration"], 1)
            return "AT+c=1"
        if rest == "-q?":
            if t["calibration"] == 0:
                return "AT+q=0"
            t["calibration"] = min(100, t["calibration"] + 49 if t["calibration"] == 1 else t["calibration"] + 50)
            return "AT+q=%d,%d~%d" % (t["calibration"], t["value"] - 5, t["value"] + 5)
        return "AT+ERR"
    if command == "UPGRADE":
        m2 = re.match(r"/([0-9a-fA-F]{32})/(\S+)$", rest)
        data = STATE["uploads"].get(m2.group(2)) if m2 else None
        if data is None or hashlib.md5(data).hexdigest() != m2.group(1).lower():
            return "AT+UPGRADE ERR"
        install(data)
        return "AT+UPGRADE OK"
    if command == "INFO":
        return "AT+INFO %s" % STATE["version"]
    if command == "LED" and port == 5001:
        # TCP 5001 is the gimbal board's link: its LED is not the camera's.
        STATE["board_led"] = opts.get("-e")
        return "AT+OK"
    if command == "NET":
        if not re.fullmatch(r"\d{1,3}(\.\d{1,3}){3}", opts.get("-a", "")) or \
                not re.fullmatch(r"\d{1,3}(\.\d{1,3}){3}", opts.get("-g", "")):
            return "AT+ERR"
        STATE["pending_net"] = (opts["-a"], opts["-g"])
        return "AT+OK"
    if command == "RSTNET":
        if "pending_net" in STATE:
            STATE["ip"], STATE["gateway"] = STATE.pop("pending_net")
        return "AT+OK"
    if command == "TARGET":
        if opts.get("-s") == "1":
            STATE["tracking"] = None
            push(port, reply_to, "AT+TRACK -s1 -t0")
        elif all(k in opts for k in ("-t", "-a", "-b", "-c", "-d")):
            STATE["tracking"] = {"type": opts["-t"], "box": [int(opts[k]) for k in ("-a", "-b", "-c", "-d")],
                                 "port": port, "to": reply_to}
        else:
            return "AT+ERR"
        return "AT+OK"
    if rest == "-?":
        if command not in at:
            return "AT+ERR"
        return "AT+OK " + " ".join(k + v for k, v in sorted(at[command].items()))
    if not opts or any(not re.fullmatch(r"-?[0-9A-Za-z.]+", v) for v in opts.values()):
        return "AT+ERR"
    at.setdefault(command, {}).update(opts)
    if command == "FCATT":
        STATE["fcatt"] = (port, reply_to) if opts.get("-e") == "1" else None
    return "AT+OK " + " ".join(k + v for k, v in sorted(opts.items()))


def install(data):
    """The camera comes back running the version the upgrade file carries."""
    version = None
    try:
        with zipfile.ZipFile(io.BytesIO(data)) as z:
            names = z.namelist()
            if "version" in names:
                version = z.read("version").decode().strip()
            else:
                version = next((n for n in names if n.upper().startswith("V")), None)
    except zipfile.BadZipFile:
        pass
    with LOCK:
        if version:
            STATE["version"] = version
        STATE["upgrades"] += 1


class FTPHandler(socketserver.StreamRequestHandler):
    """Just enough FTP for an upload: login, passive or extended passive data, STOR."""
    def reply(self, text):
        self.wfile.write((text + "\r\n").encode())

    def handle(self):
        self.reply("220 stand-in camera")
        user, logged, listener = None, False, None
        for raw in self.rfile:
            line = raw.decode("utf-8", "replace").strip()
            verb, _, arg = line.partition(" ")
            verb = verb.upper()
            if verb == "USER":
                user = arg
                self.reply("331 password")
            elif verb == "PASS":
                logged = user == "upgrade" and arg == "upgrade"
                self.reply("230 logged in" if logged else "530 login incorrect")
            elif verb == "QUIT":
                self.reply("221 bye")
                return
            elif not logged:
                self.reply("530 not logged in")
            elif verb in ("EPSV", "PASV"):
                listener = socket.socket()
                listener.bind((self.server.server_address[0], 0))
                listener.listen(1)
                port = listener.getsockname()[1]
                if verb == "EPSV":
                    self.reply("229 Entering Extended Passive Mode (|||%d|)" % port)
                else:
                    ip = self.server.server_address[0].replace(".", ",")
                    self.reply("227 Entering Passive Mode (%s,%d,%d)" % (ip, port // 256, port % 256))
            elif verb == "STOR" and listener is not None:
                self.reply("150 ok to send data")
                conn, _ = listener.accept()
                chunks = []
                while True:
                    chunk = conn.recv(65536)
                    if not chunk:
                        break
                    chunks.append(chunk)
                conn.close()
                listener.close()
                listener = None
                with LOCK:
                    data = b"".join(chunks)
                    STATE["uploads"][arg] = data[:-1] if STATE.get("corrupt") else data
                self.reply("226 transfer complete")
            elif verb in ("TYPE", "MODE", "STRU", "NOOP", "CWD"):
                self.reply("200 ok")
            elif verb == "PWD":
                self.reply('257 "/" is the current directory')
            elif verb == "SYST":
                self.reply("215 UNIX Type: L8")
            else:
                self.reply("502 not implemented")


SENDERS = {}


def push(port, reply_to, line):
    send = SENDERS.get(port)
    if send and reply_to:
        send((line + "\r").encode(), reply_to)


UPDATA = re.compile(rb"AT\+UPDATA -f(\d{5}) -n(\d{3,}) -d(.{258})\r\n", re.S)


def handle_updata(m):
    """One firmware frame: 256 bytes and their byte sum (two bytes, high first); the image is kept."""
    length, frame, body = int(m.group(1)), int(m.group(2)), m.group(3)
    data, crc = body[:256], (body[256] << 8) | body[257]
    if STATE.get("refuse") == frame:
        del STATE["refuse"]
        return "AT+ERR -n%03d" % frame
    if STATE["boot"] != 1 or sum(data) & 0xFFFF != crc:
        return "AT+ERR -n%03d" % frame
    frames = STATE.setdefault("mcu_frames", {})
    frames[frame] = data
    total = (length + 255) // 256
    if all(i in frames for i in range(total)):
        image = b"".join(frames[i] for i in range(total))[:length]
        STATE["mcu_image_md5"] = hashlib.md5(image).hexdigest()
        STATE["boot"] = 0
        STATE["mcu_frames"] = {}
    return "AT+OK -n%03d" % frame


def handle_bytes(data, port, reply_to):
    """Everything in one datagram or TCP read; returns the replies, one per message."""
    replies = []
    with LOCK:
        if SILENT[0]:
            return []
        for m in UPDATA.finditer(data):
            STATE["received"].append("%d AT+UPDATA -f%s -n%s" % (port, m.group(1).decode(), m.group(2).decode()))
            replies.append((handle_updata(m) + "\r").encode())
        text = UPDATA.sub(b"", data).decode("utf-8", "replace")
        for frame in tp_frames(text):
            STATE["received"].append("%d %s" % (port, frame))
            reply = handle_tp(frame)
            if reply:
                replies.append(reply.encode())
        for line in re.findall(r"AT\+[^\r\n]*", text):
            line = re.sub(r"#.*$", "", line).strip()
            STATE["received"].append("%d %s" % (port, line))
            reply = handle_at(line, port, reply_to)
            if reply:
                replies.append((reply + "\r").encode())
        del STATE["received"][:-200]
    return replies


def pusher():
    """AT+TRACK while a target is tracked, AT+FCATT while the attitude push is on, 5 a second."""
    while True:
        time.sleep(0.2)
        with LOCK:
            if SILENT[0]:
                continue
            t = STATE.get("tracking")
            if t:
                x0, y0, x1, y1 = t["box"]
                push(t["port"], t["to"], "AT+TRACK -s0 -t%s -q90 -a%d -b%d -c%d -d%d -r0 -p%d -y%d -e%d -f%d -g%d -h%d -l0"
                     % (t["type"], x0, y0, x1, y1, int(STATE["gimbal"]["pitch"]), int(STATE["gimbal"]["yaw"]),
                        x0, y0, x1, y1))
            f = STATE.get("fcatt")
            if f:
                push(f[0], f[1], "AT+FCATT -r0 -p%d -y%d -z0" % (int(STATE["gimbal"]["pitch"]), int(STATE["gimbal"]["yaw"])))


def serve_udp(host, port):
    sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
    sock.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    sock.bind((host, port))
    SENDERS[port] = lambda data, addr: sock.sendto(data, addr)
    while True:
        data, addr = sock.recvfrom(65536)
        for reply in handle_bytes(data, port, addr):
            sock.sendto(reply, addr)


class TCPHandler(socketserver.BaseRequestHandler):
    def handle(self):
        port = self.server.server_address[1]
        if port in (554, 555):
            with LOCK:
                STATE["video_clients"][str(port)] = STATE["video_clients"].get(str(port), 0) + 1
            self.request.recv(1)  # the video stand-in's business: accept and wait
            return
        conn = self.request
        SENDERS[port] = lambda data, addr: conn.sendall(data)
        CONNS.setdefault(port, []).append(conn)
        while True:
            data = conn.recv(65536)
            if not data:
                return
            for reply in handle_bytes(data, port, conn.getpeername()):
                conn.sendall(reply)


class ControlHandler(socketserver.StreamRequestHandler):
    def handle(self):
        for raw in self.rfile:
            words = raw.decode().split()
            with LOCK:
                if words[:1] == ["SILENT"]:
                    SILENT[0] = words[1:2] == ["1"]
                elif words[:1] == ["MODEL"] and len(words) == 2:
                    STATE["model"] = words[1]
                elif words[:1] == ["CORRUPT"]:
                    STATE["corrupt"] = words[1:2] == ["1"]
                elif words[:1] == ["CLEAR"]:
                    STATE["received"] = []
                elif words[:1] == ["REFUSE"] and len(words) == 2:
                    STATE["refuse"] = int(words[1])
                elif words[:1] == ["DROP"] and len(words) == 2:
                    for conn in CONNS.pop(int(words[1]), []):
                        try:
                            conn.shutdown(socket.SHUT_RDWR)
                        except OSError:
                            pass
                elif words[:1] == ["RESET"]:
                    STATE.clear()
                    STATE.update(initial_state(ARGS[0]))
                elif words[:1] == ["SET"] and len(words) == 3 and words[1] == "VER":
                    STATE["version"] = words[2]
                elif words[:1] == ["SET"] and len(words) == 3:
                    STATE["camera"][words[1]] = words[2]
                out = json.dumps({k: v for k, v in STATE.items() if k not in ("uploads", "mcu_frames")}, default=str)
            self.wfile.write((out + "\n").encode())


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--bind", default="192.168.77.2")
    parser.add_argument("--model", default="C12")
    parser.add_argument("--version", default="0.2.8")
    parser.add_argument("--gimbal-version", default="12")
    args = parser.parse_args()
    ARGS.append(args)
    STATE.update(initial_state(args))
    for port in (5000, 9002, 12580, 1030):
        threading.Thread(target=serve_udp, args=(args.bind, port), daemon=True).start()
    for port in (5000, 5001, 8100, 554, 555):
        server = Server((args.bind, port), TCPHandler)
        threading.Thread(target=server.serve_forever, daemon=True).start()
    ftp = Server((args.bind, 21), FTPHandler)
    threading.Thread(target=ftp.serve_forever, daemon=True).start()
    threading.Thread(target=pusher, daemon=True).start()
    print("stand-in camera %s on %s" % (args.model, args.bind), flush=True)
    Server((args.bind, 7000), ControlHandler).serve_forever()


if __name__ == "__main__":
    main()
