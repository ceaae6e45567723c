# Writes the blank data placeholders (strings, trig/score/level tables, one shared track, silent sounds, plain PNGs) to src/main/resources/res.
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')

def put(rid, data):
    with open(os.path.join(OUT, str(rid)), 'wb') as f:
        f.write(struct.pack('<I', len(data)) + data)

def i32(*v): return struct.pack('<%di' % len(v), *v)
def i16(*v): return struct.pack('<%dh' % len(v), *v)
def fx(v, s): return int(round(v * s))
def lerp(a, b, t): return [a[k] + (b[k] - a[k]) * t for k in range(3)]
def sub(a, b): return [a[k] - b[k] for k in range(3)]
def unit(v): n = math.hypot(v[0], v[2]); return [v[0] / n, 0.0, v[2] / n]
def heading(d): return math.degrees(math.atan2(d[0], d[2]))  # direction = (sin h, 0, cos h)
def cy(a, b): return a[2] * b[0] - a[0] * b[2]  # y of the cross product a x b

def png(w, h, rgb):
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))

os.makedirs(OUT, exist_ok=True)

# Strings 0-6: "<language letter><index>" plus the marks the code fills (formatWithInts %d, formatWithStrings %s).
MARKS = {133: ' %d', 134: ' %d', 184: ' %d', 185: ' %d', 219: ' %d %d', 244: ' %d %d', 245: ' %d %d', 252: ' %s', 275: ' %d'}
for row, rid in enumerate([2, 1, 3, 4, 5, 6, 0]):  # groundOrder: language row -> file
    ss = [('%s%d%s' % ('ABCDEFG'[row], i, MARKS.get(i, ''))).encode('latin-1') for i in range(285)]
    put(rid, b'\0' + struct.pack('>H', len(ss)) + b''.join(bytes([len(s)]) + s for s in ss))

# 125 sin quarter wave (4096 steps per turn), 124 atan(i/512) in degrees; both s32 count + s16 x700.
put(125, i32(1025) + i16(*[fx(math.sin(i * math.pi / 2048), 700) for i in range(1025)]))
put(124, i32(513) + i16(*[fx(math.degrees(math.atan(i / 512.0)), 700) for i in range(513)]))
put(127, bytes(4 + 128 * 32))  # flat height map

# Score tables 129-135: s32 n, n x s32.
for rid, vals in ((129, [1500] * 7), (130, [1000] * 7), (131, [1000] * 7), (132, [1000] * 7), (133, [1000] * 7),
                  (134, [1000, 600, 300, 0] * 17), (135, [3000 * (k + 1) for k in range(21)])):
    put(rid, i32(len(vals), *vals))

# The shared track: a regular octagon centre line (radius R), road half-width W, travel P0 -> P1 -> ... (P0->P1 runs along +X).
R, W = 110.0, 12.0
A = R * math.cos(math.pi / 8)
P = [[R * math.sin(math.radians(45 * i - 22.5)), 0.0, R * math.cos(math.radians(45 * i - 22.5))] for i in range(8)]
IN = [[c * (A - W) / A for c in p] for p in P]
OUTR = [[c * (A + W) / A for c in p] for p in P]
nx = lambda i: (i + 1) % 8
MID = [lerp(P[i], P[nx(i)], 0.5) for i in range(8)]
SEC = [unit(sub(P[nx(i)], P[i])) for i in range(8)]

def inside(poly, p): return all(cy(sub(poly[(k + 1) % len(poly)], poly[k]), sub(p, poly[k])) >= 0 for k in range(len(poly)))

# 201 sections (loadPlanes): 2 skipped bytes, u8 E, E x (x,y,z)/1000, u8 extra count 0.
put(201, b'\0\0' + bytes([8]) + b''.join(i32(*[fx(c, 1000) for c in p]) for p in P) + b'\0')

# 202 surfaces (loadMesh): 4 stations per section x 3 lanes (inner, centre, outer); 2 quads per station step.
V = []
for i in range(8):
    for t in (0, 0.25, 0.5, 0.75):
        V += [lerp(IN[i], IN[nx(i)], t), lerp(P[i], P[nx(i)], t), lerp(OUTR[i], OUTR[nx(i)], t)]
F = []
for s in range(32):
    for l in range(2):
        f = [s * 3 + l, (s + 1) % 32 * 3 + l, (s + 1) % 32 * 3 + l + 1, s * 3 + l + 1]
        c = [sum(V[v][k] for v in f) / 4 for k in range(3)]
        F.append(f if inside([V[v] for v in f], c) else f[::-1])
EDGE = {(f[k], f[(k + 1) % 4]): n for n, f in enumerate(F) for k in range(4)}
AUX = [[EDGE.get((f[(k + 1) % 4], f[k]), -1) for k in range(4)] for f in F]  # face across edge k, -1 = road border
put(202, i16(len(V)) + b''.join(i32(*[fx(c, 1000) for c in v]) for v in V) + i16(len(F))
    + b''.join(i16(4, *f) + i16(*a) for f, a in zip(F, AUX)))

# 203 outline (loadOutline): u8 nV, u8 nE, nV x (x,y,z)/1000, nE x (u8 a, u8 b): outer ring 0-7, inner ring 8-15.
put(203, bytes([16, 16]) + b''.join(i32(*[fx(c, 1000) for c in p]) for p in OUTR + IN)
    + bytes(sum([[i, nx(i)] for i in range(8)] + [[8 + i, 8 + nx(i)] for i in range(8)], [])))

# 204 AI path (loadPieces): s32 C, C x (x, z, dx, dz)/100; corners and section middles with unit tangents.
AI = sum([[P[i], MID[i]] for i in range(8)], [])
put(204, i32(16) + b''.join(i32(fx(p[0], 100), fx(p[2], 100), *[fx(c, 100) for c in unit(sub(AI[(k + 1) % 16], AI[k - 1]))[::2]])
                            for k, p in enumerate(AI)))

# 205 gates (loadTrackMarkers): s32 C, C x (type, x/100, z/100, heading deg); buoy on the inner edge of sections 1,3,5,7,
# type chosen so that passing it on the road side counts (crossedTrackMarker: type 0 needs cross(prev, cur).y >= 0).
G = b''
for i in (1, 3, 5, 7):
    m = lerp(IN[i], IN[nx(i)], 0.5)
    G += i32(0 if cy(unit(m), SEC[i]) >= 0 else 1, fx(m[0], 100), fx(m[2], 100), fx(heading(SEC[i]), 1))
put(205, i32(4) + G)
put(206, i32(0))  # empty list: waves (loadLevel), breakables (loadMeshes)
# One ramp on section 0, 25 units ahead of the start grid, facing the direction of travel.
R, D = lerp(P[0], P[1], 0.6), unit(sub(P[1], P[0]))
put(208, i32(1, fx(R[0], 100), fx(R[2], 100), fx(D[0], 100), fx(D[2], 100), 150, 800, 600))

# 209 target spawn points (loadModelData) and 212 bonus positions (loadVertices): 2 skipped bytes, u8 n, n x (x,y,z)/1000.
def pts(ps): return b'\0\0' + bytes([len(ps)]) + b''.join(i32(*[fx(c, 1000) for c in p]) for p in ps)
put(209, pts([lerp(P[i], P[nx(i)], t) for i in range(8) for t in (0.25, 0.75)]))
put(212, pts([[m[0], 1.0, m[2]] for m in MID]))

# 210/211 camera fly-over (loadSegments): points u8 S, S x (s8, u8 n, n x 3 s32/1000, s16); targets s8, then the same per segment.
S = lerp(P[0], P[1], 0.3)
CAM = [[[-150, 60, -150], [150, 60, -150], [150, 60, 150]], [[150, 60, 150], [0, 30, 140], [S[0] - 20, 6, S[2]]]]
TGT = [[[0, 0, 0]] * 3, [[0, 0, 0], S, [S[0] + 20, 0, S[2]]]]
def seg(s): return b''.join(b'\0' + bytes([len(q)]) + b''.join(i32(*[fx(c, 1000) for c in p]) for p in q) + i16(0) for q in s)
put(210, bytes([len(CAM)]) + seg(CAM))
put(211, b'\0' + seg(TGT))

# 128 level table: s32 count, 36 records (7 worlds x 5 events, then the tutorial) of 37 s32, in the order readTrackRecord reads them.
rec = []
for slot in range(36):
    f = [-1] * 38  # f[1..37] = fields 1..37
    f[2], f[3], f[4], f[5], f[6], f[7], f[8], f[9] = 3, 201, 202, 203, 204, 205, 208, 200
    f[11], f[12], f[13] = 206, 206, 209
    f[17], f[18], f[19] = fx(S[0], 100), fx(S[2], 100), fx(heading(SEC[0]), 1)
    f[23], f[24], f[26], f[28], f[29], f[30], f[35] = 210, 211, 10, 120 if slot < 35 else -1, 10, 207, 0
    f[37] = 212 if slot < 35 and slot % 5 == 4 else -1
    rec += f[1:]
put(128, i32(36, *rec))

# Sounds 357-380: silent format-0 MIDI, tempo 120 bpm, end of track after 192 ticks (1 s at 96 ppq).
mid = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
trk = b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x81\x40\xff\x2f\x00'
for rid in range(357, 381):
    put(rid, mid + b'MTrk' + struct.pack('>I', len(trk)) + trk)

# PNGs: car textures 128x128 (composited at 128x128), bonus 149/150 and gate (modelIds 147/148) textures 8x8, sky panorama 200.
for k, rid in enumerate((100, 102, 104, 106, 108, 110)):
    put(rid, png(128, 128, [(200, 60, 60), (60, 200, 60), (60, 60, 200), (200, 200, 60), (200, 60, 200), (60, 200, 200)][k]))
for rid, c in ((149, (255, 200, 0)), (150, (0, 200, 255)), (147, (255, 255, 255)), (148, (255, 220, 0))):
    put(rid, png(8, 8, c))
put(200, png(256, 64, (150, 200, 255)))
