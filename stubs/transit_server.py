#!/usr/bin/env python3
"""Stand-in for the city's transit servers (the mobile API, the top-up points and the announcements),
which can't be had here. It answers every URL that Kaktus_Request.kt and Duyurular.kt build, computing
each answer from transit_data.json beside it and the current time:

    python3 stubs/transit_server.py [port]      (default 8765, on 127.0.0.1)

The app calls it when the system property transit.server is http://127.0.0.1:<port>.
"""
import json
import math
import os
import sys
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'transit_data.json'), encoding='utf-8'))
CITY = DATA['city']
STOPS = {stop['code']: stop for stop in DATA['stops']}
LINES = {line['code']: line for line in DATA['lines']}
DAY_TYPES = ['WORKDAY'] * 5 + ['SATURDAY', 'SUNDAY']
WINDOW = 60  # minutes ahead in which a vehicle counts as approaching


def stop_json(stop):
    first = any(line['stops'][d][:1] == [stop['code']] for line in DATA['lines'] for d in line['stops'])
    return dict(stop, city=CITY, firstStop=1 if first else 0, id='stop-' + stop['code'])


def line_json(line):
    return {'code': line['code'], 'name': line['name'], 'type': line['type'], 'iconType': line['iconType'],
            'description': line['description'], 'ring': line['ring'], 'city': CITY, 'id': 'line-' + line['code'],
            'journeyDuration': line['minutesBetweenStops'] * max(len(line['stops']['DEPARTURE']) - 1, 0),
            'directions': [d for d in ('DEPARTURE', 'ARRIVAL') if line['stops'][d]]}


def minutes(text):
    hours, mins = text.split(':')
    return int(hours) * 60 + int(mins)


def departures(line, day_type):
    spec = line['timetable'][day_type]
    return list(range(minutes(spec['from']), minutes(spec['to']) + 1, spec['every']))


def now_minutes():
    t = time.localtime()
    return t.tm_wday, t.tm_hour * 60 + t.tm_min + t.tm_sec / 60


def vehicle(line, direction, trip):
    """The i-th trip of a direction; the two directions run on the two halves of the fleet."""
    fleet = line['fleet']
    return fleet[(trip + (len(fleet) // 2 if direction == 'ARRIVAL' else 0)) % len(fleet)]


def trips(line, direction):
    """Every trip of yesterday and today as (vehicle, minute it left its first stop), today's clock."""
    weekday, _ = now_minutes()
    result = []
    for offset, day in ((-1440, (weekday - 1) % 7), (0, weekday)):
        for i, start in enumerate(departures(line, DAY_TYPES[day])):
            result.append((vehicle(line, direction, i), start + offset))
    return result


def approaching(stop_code):
    """Vehicles that have left their first stop and not yet reached this one, soonest first."""
    _, now = now_minutes()
    found = []
    for line in DATA['lines']:
        for direction, codes in line['stops'].items():
            for k, code in enumerate(codes):
                if code != stop_code:
                    continue
                for door, start in trips(line, direction):
                    arrival = start + k * line['minutesBetweenStops']
                    if start <= now < arrival <= now + WINDOW:
                        found.append((math.ceil(arrival - now), line, door, direction))
    found.sort(key=lambda item: item[0])
    return [{'dataType': 'ONLINE', 'line': line_json(line), 'doorNo': door, 'timeToStop': left,
             'properties': [], 'guessType': 0, 'ringLine': line['ring'], 'busLineDirection': direction}
            for left, line, door, direction in found]


def line_stops(line, direction):
    """The line's stops in order, each with the vehicles now between the previous stop and it."""
    _, now = now_minutes()
    codes, step = line['stops'].get(direction, []), line['minutesBetweenStops']
    result = []
    for k, code in enumerate(codes):
        buses = []
        for door, start in trips(line, direction):
            at_previous, at_this = start + (k - 1) * step, start + k * step
            if start <= now and max(at_previous, start) <= now < at_this:
                previous = STOPS[codes[k - 1]] if k else STOPS[code]
                share = (now - at_previous) / step if k else 1
                buses.append({'busLocation': {
                    'latitude': previous['latitude'] + share * (STOPS[code]['latitude'] - previous['latitude']),
                    'longitude': previous['longitude'] + share * (STOPS[code]['longitude'] - previous['longitude'])},
                    'type': line['type'], 'directionDescription': STOPS[codes[-1]]['directionDescription'],
                    'doorNo': door, 'imgUrl': '', 'elapsedTime': round(now - start, 1),
                    'iconType': line['iconType']})
        result.append({'stop': stop_json(STOPS[code]), 'buses': buses, 'properties': []})
    return result


def passes(stop_code, line_code):
    """The rest of today's passes of the line at the stop, as clock times."""
    weekday, now = now_minutes()
    line, found = LINES.get(line_code), []
    if line is None:
        return []
    for direction, codes in line['stops'].items():
        for k, code in enumerate(codes):
            if code != stop_code:
                continue
            for i, start in enumerate(departures(line, DAY_TYPES[weekday])):
                at = start + k * line['minutesBetweenStops']
                if now <= at < 1440:
                    found.append((at, vehicle(line, direction, i), direction))
    found.sort()
    return [{'dataType': 'SCHEDULE', 'line': line_json(line), 'doorNo': door,
             'timeToStop': '%02d:%02d:00' % divmod(at, 60), 'properties': [], 'guessType': 1,
             'ringLine': line['ring'], 'busLineDirection': direction} for at, door, direction in found]


def distance_km(lat1, lng1, lat2, lng2):
    d_lat, d_lng = math.radians(lat2 - lat1), math.radians(lng2 - lng1)
    a = math.sin(d_lat / 2) ** 2 + math.cos(math.radians(lat1)) * math.cos(math.radians(lat2)) * math.sin(d_lng / 2) ** 2
    return 2 * 6371 * math.asin(math.sqrt(a))


def answer(path, query):
    rest = path.split('/api/rest/', 1)[1] if '/api/rest/' in path else None
    if path.endswith('/GetMobilDuyuru'):
        return [dict(a, mobilyayintarihi='"%s"' % a['mobilyayintarihi'],
                     yayindankaldirilmatarihi='"%s"' % a['yayindankaldirilmatarihi']) for a in DATA['announcements']]
    if path.endswith('/GetMobilDolumNoktalari'):
        return DATA['topups']
    if path.endswith('/StopTimesForLine'):
        return passes(query.get('DurakId', [''])[0], query.get('HatKod', [''])[0])
    if rest is None:
        return None
    parts = rest.split('/')
    if parts[0] == 'search':
        keyword = unquote(parts[1]).lower() if len(parts) > 1 else ''
        if not keyword:
            return []
        lines = [{'type': 'BusLine', 'node': line_json(l)} for l in DATA['lines']
                 if keyword in l['code'].lower() or keyword in l['name'].lower()]
        stops = [{'type': 'BusStop', 'node': stop_json(s)} for s in DATA['stops']
                 if keyword in s['code'].lower() or keyword in s['name'].lower()]
        return lines + stops
    if parts[0] == 'busstops' and len(parts) == 4 and parts[1] == 'code':
        if parts[3] == 'buses':
            return approaching(parts[2])
        if parts[3] == 'buslines':
            return [line_json(l) for l in DATA['lines'] if any(parts[2] in c for c in l['stops'].values())]
    if parts[0].startswith('busstops') and parts[-1].startswith('borders='):
        corners = [float(v) for v in parts[-1][len('borders='):].split(',')]
        lats, lngs = corners[0::2], corners[1::2]
        return [stop_json(s) for s in DATA['stops']
                if min(lats) <= s['latitude'] <= max(lats) and min(lngs) <= s['longitude'] <= max(lngs)]
    if parts[0] == 'busstops' and parts[1:] == ['nearest']:
        lat, lng = float(query['latitude'][0]), float(query['longitude'][0])
        near = sorted((distance_km(lat, lng, s['latitude'], s['longitude']), s['code']) for s in DATA['stops'])
        return [{'busStop': stop_json(STOPS[code]), 'distance': round(km, 4)} for km, code in near[:10]]
    if parts[0] == 'buslines' and len(parts) == 5 and parts[3] == 'buses' and parts[2] in LINES:
        return line_stops(LINES[parts[2]], parts[4].split('=', 1)[-1])
    if parts[0] == 'buslines' and len(parts) == 4 and parts[3] == 'timetable' and parts[2] in LINES:
        line = LINES[parts[2]]
        return {'lineSchedules': [
            {'dayType': day, 'direction': d, 'time': '%02d:%02d' % divmod(start, 60), 'isPublicBus': True,
             'markCode': '', 'id': '%s-%s-%s-%d' % (line['code'], day, d, start)}
            for day in ('WORKDAY', 'SATURDAY', 'SUNDAY') for d in ('DEPARTURE', 'ARRIVAL') if line['stops'][d]
            for start in departures(line, day)]}
    if parts[0] == 'administration' and parts[1] == 'lineCoordinates' and parts[2] in LINES:
        line, wanted = LINES[parts[2]], query.get('direction', [''])[0]
        return [{'latitude': STOPS[code]['latitude'], 'longitude': STOPS[code]['longitude'], 'direction': d,
                 'sequenceNo': i, 'id': '%s-%s-%d' % (line['code'], d, i)}
                for d, codes in line['stops'].items() if not wanted or d == wanted for i, code in enumerate(codes)]
    return None


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        try:
            body = answer(url.path, parse_qs(url.query))
        except (KeyError, ValueError, IndexError):
            body = None
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(404 if body is None else 200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, format, *args):
        pass


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
