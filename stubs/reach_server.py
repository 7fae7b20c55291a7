#!/usr/bin/env python3
"""Stand-in for the Reach backend, which can't be had here: a small server for the five calls of
ApiClientInterface on this machine (base_url points at its port), keeping what it is sent in memory
and printing each request, with its Cookie header and body, and its answer.

    python3 stubs/reach_server.py [--latest 1.1] [--log-enabled] [--shake-disabled] [--port 8089]
"""
import argparse
import json
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlsplit

options = None
subscriptions = {}  # device id -> push token
locations = []
logs = []


def version(text):
    parts = [int(part) if part.isdigit() else 0 for part in text.split(".")]
    while parts and parts[-1] == 0:
        parts.pop()
    return parts


def config(query, body):
    app_version = query.get("device.appVersion", [""])[0]
    return 200, {"logEnabled": options.log_enabled, "shakeEnabled": not options.shake_disabled,
                 "newVersionAvailable": version(app_version) < version(options.latest)}


def subscribe(query, body):
    subscription = body.get("subscription") or {}
    device_id, push_token = subscription.get("deviceId"), subscription.get("pushToken")
    if not device_id or not push_token:
        return 400, {"error": "deviceId and pushToken are required"}
    subscriptions[device_id] = push_token
    return 200, {}


def unsubscribe(query, body):
    device_id = (body.get("subscription") or {}).get("deviceId")
    if subscriptions.pop(device_id, None) is None:
        return 404, {"error": "device is not subscribed"}
    return 200, {}


def location(query, body):
    locations.append(body)
    return 200, {}


def log(query, body):
    logs.append(body)
    return 200, {}


ROUTES = {
    ("GET", "/reach/api/mobile/config"): config,
    ("POST", "/reach/api/push/mobile/subscribe"): subscribe,
    ("POST", "/reach/api/push/mobile/unsubscribe"): unsubscribe,
    ("PUT", "/reach/api/location"): location,
    ("POST", "/reach/api/mobile/logs"): log,
}


class ReachHandler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlsplit(self.path)
        text = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        print(f"{self.command} {self.path} Cookie: {self.headers.get('Cookie')!r} body: {text}")
        route = ROUTES.get((self.command, url.path))
        try:
            status, reply = route(parse_qs(url.query), json.loads(text) if text else {}) if route \
                else (404, {"error": "no such call"})
        except (ValueError, AttributeError):
            status, reply = 400, {"error": "body is not a JSON object"}
        data = json.dumps(reply).encode()
        print(f"  -> {status} {data.decode()}", flush=True)
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = answer

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    parser = argparse.ArgumentParser(description="Stand-in Reach server")
    parser.add_argument("--latest", default="1.0", help="latest app version; older ones are told to update")
    parser.add_argument("--log-enabled", action="store_true")
    parser.add_argument("--shake-disabled", action="store_true")
    parser.add_argument("--port", type=int, default=8089)
    options = parser.parse_args()
    HTTPServer(("localhost", options.port), ReachHandler).serve_forever()
