#!/usr/bin/env python3
"""Writes the blank placeholder models: uncompressed JSR-184 (.m3g) files, each a quad per Mesh,
to src/main/resources/res/<id> with the 4-byte little-endian length prefix. Usage: python3 tools/make_models.py"""
import os, struct, zlib

# resource id: (user IDs of its meshes, with texture coordinates in unit 0)
MODELS = {90: ([0], 0), 91: ([0], 0), 136: ([0], 0), 138: ([0], 0), 141: ([0], 0), 145: ([0], 1),
          140: ([1, 2, 3, 4], 0), 144: ([1, 2, 3], 0)}
IDENT = bytes([0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, 0xBB, 0x0D, 0x0A, 0x1A, 0x0A])


def p(fmt, *v):
    return struct.pack('<' + fmt, *v)


def obj3d(uid=0):  # Object3D: userID, animation track count 0, user parameter count 0
    return p('3I', uid, 0, 0)


def section(objs):  # compression 0, total length, uncompressed length, objects, Adler-32
    body = b''.join(p('BI', t, len(d)) + d for t, d in objs)
    head = p('BII', 0, 13 + len(body), len(body)) + body
    return head + p('I', zlib.adler32(head))


def model(uids, tex):
    objs = []  # object index = position in the file; 1 is the header

    def add(t, d):
        objs.append((t, d))
        return len(objs) + 1

    for uid in uids:
        pos = add(20, obj3d() + p('BBBH12h', 2, 3, 0, 4, -1, 0, 1, 1, 0, 1, -1, 0, -1, 1, 0, -1))
        tc = tex and add(20, obj3d() + p('BBBH8h', 2, 2, 0, 4, 0, 1, 1, 1, 0, 0, 1, 0))
        vb = add(21, obj3d() + p('4BI4f2I', 255, 255, 255, 255, pos, 0, 0, 0, 1, 0, 0)
                 + (p('2I4f', 1, tc, 0, 0, 0, 1) if tc else p('I', 0)))
        ts = add(11, obj3d() + p('BB2I', 1, 0, 1, 4))  # one strip of 4 implicit indices from 0
        pm = add(8, obj3d() + p('6B', 160, 164, 168, 0, 0, 1))  # CULL_BACK, SHADE_FLAT, WINDING_CCW
        cm = add(6, obj3d() + p('6B2f', 1, 1, 1, 1, 68, 0, 0, 0))  # depth/color/alpha writes, REPLACE
        ap = add(3, obj3d() + p('B5I', 0, cm, 0, pm, 0, 0))  # layer, modes, no fog/material/textures
        add(14, obj3d(uid) + p('5BIB4I', 0, 0, 1, 1, 255, 0xFFFFFFFF, 0, vb, 1, ts, ap))
    scene = section(objs)
    header = lambda size: section([(0, p('3B2I', 1, 0, 0, size, size) + b'\0')])
    size = len(IDENT) + len(header(0)) + len(scene)
    return IDENT + header(size) + scene


out = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
os.makedirs(out, exist_ok=True)
for rid, (uids, tex) in sorted(MODELS.items()):
    data = model(uids, tex)
    with open(os.path.join(out, str(rid)), 'wb') as f:
        f.write(p('I', len(data)) + data)
