#!/usr/bin/env python3
"""Stand-in for the servers the two programs call (none is reachable here).

One small HTTP server on 127.0.0.1, reached as the JVM's http proxy, so it sees the full URL:
  /Phone/submitscore.asp  score server stand-in: keeps gameID, subid and score
  /Phone/topscores.asp    score server stand-in: the best ten as "name score" pairs
  /getad.asp              ad service stand-in: an <Ads> document built from stubs/ads/*.html
  /Phone/portal.asp       portal stand-in: GET answers the launcher's banner (an image whose
                          headers carry the link commands) or, with ?page=html, the portal page;
                          POST answers the login query
  anything else           a file under stubs/pages/ named by the last part of the path
Usage: server.py [port]   (0 picks a free port; the port is printed on the first line)
"""
import base64
import glob
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
scores = []
lock = threading.Lock()


def read(name):
    with open(os.path.join(HERE, name), 'rb') as f:
        return f.read()


def ads_document():
    image = base64.b64encode(read('pages/banner.png')).decode('ascii')
    parts = ['<Ads interval="0">']
    for i, path in enumerate(sorted(glob.glob(os.path.join(HERE, 'ads', '*.html')))):
        html = open(path).read().replace('@DATA@', image)
        parts.append('<Ad trans_id="%d" placement="mx">%s</Ad>' % (i + 1, html))
    parts.append('</Ads>')
    return '\n'.join(parts).encode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.0'

    def answer(self, body, mime='text/html', headers=None):
        self.send_response(200)
        self.send_header('Content-Type', mime)
        self.send_header('Content-Length', str(len(body)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(body)

    def fields(self):
        query = parse_qs(urlsplit(self.path).query)
        length = int(self.headers.get('Content-Length') or 0)
        if length:
            query.update(parse_qs(self.rfile.read(length).decode('latin-1')))
        return {k: v[0] for k, v in query.items()}

    def do_GET(self):
        self.route(self.fields())

    def do_POST(self):
        self.route(self.fields())

    def route(self, fields):
        path = urlsplit(self.path).path
        name = path.rsplit('/', 1)[-1]
        if name == 'submitscore.asp':
            with lock:
                scores.append((fields.get('subid') or 'anonymous', int(fields.get('score', '0'))))
            self.answer(b'OK', 'text/plain')
        elif name == 'topscores.asp':
            with lock:
                best = sorted(scores, key=lambda s: -s[1])[:10]
            self.answer(''.join('%s %d\n' % s for s in best).encode(), 'text/plain')
        elif name == 'getad.asp':
            self.answer(ads_document())
        elif name == 'portal.asp' and 'gameid' in fields:
            self.answer(read('pages/login.html'))
        elif name == 'portal.asp' and fields.get('page') != 'html':
            self.answer(read('pages/banner.png'), 'image/png', {
                'Title': 'Portal',
                'Text0': 'Portal page', 'Uri0': 'http://scores.example/Phone/portal.asp?page=html',
                'Type0': '1', 'Priority0': '1',
                'Text1': 'Help', 'Uri1': 'http://scores.example/Phone/help.html',
                'Type1': '1', 'Priority1': '2', 'Target1': '_blank'})
        elif name == 'portal.asp':
            self.answer(read('pages/portal.html'))
        elif os.path.isfile(os.path.join(HERE, 'pages', name)):
            self.answer(read(os.path.join('pages', name)))
        else:
            self.send_error(404)

    def log_message(self, fmt, *args):
        sys.stderr.write('stub: %s\n' % (fmt % args))


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
