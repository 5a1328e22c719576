#!/usr/bin/env python3
"""Stand-in update server: a plain HTTP server for the app's version files and downloads, for tests.

The app reaches its update server by host name (Retrofit's base URL, the ping in UpdateActivity);
the test script maps those names to this server's address. It serves the files of the folder it is
given, as they are, and nothing else: tests and the start command put the JSON version files and
the firmware or app files there under the paths the app asks for.
Usage: standin_update_server.py --bind 192.168.77.3 --port 80 --root target/update-server
"""
import argparse
import functools
import http.server
import os


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--bind", default="192.168.77.3")
    parser.add_argument("--port", type=int, default=80)
    parser.add_argument("--root", default="target/update-server")
    args = parser.parse_args()
    os.makedirs(args.root, exist_ok=True)
    handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=args.root)
    http.server.ThreadingHTTPServer((args.bind, args.port), handler).serve_forever()


if __name__ == "__main__":
    main()
