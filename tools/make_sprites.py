#!/usr/bin/env python3
# Writes the blank placeholder sprites, fonts, char map 126 and sheet PNGs in the SpriteFont layout (see SpriteFont.java).
# Usage: make_sprites.py [resdir]  |  make_sprites.py minimap ID N [W H]  (frame 0 = W x H map, frames 1..N = points)
import math, os, struct, sys, zlib

RES = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources', 'res')
BASE = [0, 0xFFFFFFFF, 0xFF808080, 0xFF303040, 0xFFE03030, 0xFF30C030, 0xFF3060E0, 0xFFF0D020]
HUES = [0xFFFFFFFF, 0xFFF0D020, 0xFFFF6020, 0xFF40E0F0]  # colour 1 of palettes 0..3

def write(rid, payload, res=RES):
    os.makedirs(res, exist_ok=True)
    with open(os.path.join(res, str(rid)), 'wb') as f:
        f.write(struct.pack('<i', len(payload)) + payload)

def sprite(frames, anims=(), hues=HUES, image=False):
    """frames: lists of boxes (w, h, colour, dx, dy[, x, y]); anims: lists of (frame, ticks)."""
    mods, fr = [], []
    for boxes in frames:
        fr.append([])
        for b in boxes:
            w, h, c, dx, dy = b[:5]
            m = (b[5] if len(b) > 5 else 0, b[6] if len(b) > 6 else 0, w, h, c)
            if m not in mods:
                mods.append(m)
            fr[-1].append((mods.index(m), dx, dy))
    out = struct.pack('<BB', len(hues), len(BASE))
    for h in hues:
        out += struct.pack('<8I', *([BASE[0], h] + BASE[2:]))
    out += struct.pack('<H', len(mods)) + b''.join(struct.pack('<4hB', *m) for m in mods)
    out += struct.pack('<H', len(fr)) + b''.join(struct.pack('<B', len(f)) + b''.join(struct.pack('<H2h', *t) for t in f) for f in fr)
    return out + struct.pack('<H', len(anims)) + b''.join(struct.pack('<B', len(a)) + b''.join(struct.pack('<HB', *t) for t in a) for a in anims)

def centred(w, h, c):
    return [(w, h, c, -(w // 2), -(h // 2))]

def png(w, h, rgb):
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    rows = b''.join(b'\0' + bytes(rgb) * w for _ in range(h))
    return b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(rows)) + chunk(b'IEND', b'')

def font(H, xh, w):
    # glyph frames: 0 space, 1 narrow, 2 lower case, 3 upper case, 4 digit, 5 dot; 2 px blank (colour 0) after each box
    g = lambda gw, gh, dy: [(gw, gh, 1, 0, dy), (gw + 2, 1, 0, 0, dy)]
    return sprite([[(w // 2 + 2, H, 0, 0, 0)], g(2, H, 0), g(w, xh, H - xh), g(w + 1, H, 0), g(w, H, 0), g(2, 2, H - 2)])

def charmap():
    m = bytearray(256)
    for c in range(33, 256):
        ch = chr(c)
        m[c] = 4 if ch.isdigit() else 5 if ch in '.,:;' else 3 if ch.isupper() else 2 if ch.isalpha() else 0 if c == 160 else 1
    return struct.pack('<i', 256) + bytes(m)

def minimap(n, w=48, h=48):
    pts = [(w // 2 + int((w // 2 - 4) * math.cos(2 * math.pi * i / n)), h // 2 + int((h // 2 - 4) * math.sin(2 * math.pi * i / n))) for i in range(n)]
    return sprite([[(w, h, 3, 0, 0)] + [(2, 2, 2, x - 1, y - 1) for x, y in pts]] + [[(1, 1, 0, x, y)] for x, y in pts])

def main(res):
    box = lambda w, h, c: [(w, h, c, 0, 0)]
    write(126, charmap(), res)
    for rid, dims in ((10, (10, 7, 6)), (11, (11, 8, 6)), (12, (13, 9, 7)), (13, (14, 10, 8))):
        write(rid, font(*dims), res)
    bar = [box(40, 6, 3), box(40, 6, 5), box(40, 6, 7), box(10, 10, 4), box(10, 10, 6)]
    write(8, sprite(bar, [[(1, 2), (2, 2)], [(2, 2), (0, 2)]]), res)
    write(9, sprite([box(24, 6, 2), [(24, 6, 2, 2, 0)]], [[(0, 4), (1, 4)]]), res)
    write(14, sprite([centred(s, s, 1) for s in (16, 24, 32)], [[(0, 5), (1, 5), (2, 5)]]), res)
    hud = [centred(120, 20, 3), centred(8, 8, 5), centred(8, 8, 7), centred(8, 8, 2), [(6, 6, 1, -3, -6)], [(6, 6, 1, -3, -4)], centred(6, 6, 7)]
    write(17, sprite(hud, [[(4, 3), (5, 3)], [(2, 3), (6, 3)]]), res)
    write(37, sprite([box(60, 20, 3), [(16, 16, 4, 2, 2)], box(60, 8, 5), box(20, 20, 2)]), res)
    write(39, sprite([centred(s, s, 7) for s in (4, 8, 12)], [[(0, 2), (1, 2), (2, 2)]]), res)
    write(42, sprite([[(240, 320, 3, -120, -160), (160, 40, 6, -80, -100)]]), res)
    for rid, pid, sizes, anims in ((44, 52, (4, 6, 8, 10, 12, 16), 6), (45, 54, (24, 22, 16, 14, 10, 8), 0),
                                   (49, 58, (2, 4, 6, 8, 10, 12, 14), 0), (51, 60, (2, 4, 6, 8, 10, 12, 14), 0)):
        write(rid, sprite([centred(s, s, 7) for s in sizes], [[(i, 3)] for i in range(anims)]), res)
        write(pid, png(32, 32, (240, 220, 140)), res)
    for i, rid in enumerate(range(101, 112, 2)):
        c = 4 + i % 4
        write(rid, sprite([[(128, 16, c, 0, 56)], [(16, 128, c, 56, 0)], [(128, 8, c, 0, 40), (128, 8, c, 0, 80)]]), res)
    # sheets loaded by loadStep after the fixed boot steps: 15 bottomLayer, 16 softKeySprite/effectSprite, 18 panelSprites, 19 fontScore, 20 backgroundSheet
    bl = [box(8, 8, 2) for _ in range(19)]
    bl[0], bl[1], bl[2], bl[3] = [(6, 8, 1, 0, -4)], [(6, 8, 1, -6, -4)], box(50, 6, 3), [(4, 4, 5, 1, 1)]
    bl[9], bl[18] = centred(3, 3, 4), [(12, 10, 1, -12, -10)]
    write(15, sprite(bl), res)
    sk = [box(8, 8, 2) for _ in range(18)]
    sk[5:9] = [centred(s, s, 7) for s in (4, 5, 6, 5)]
    sk[17] = [(12, 10, 1, -12, -10)]
    write(16, sprite(sk), res)
    write(18, sprite([[(6, 6, 5, -3, -6)], [(6, 8, 5, -3, -8)], [(8, 4, 2, -4, -4)], [(8, 6, 2, -4, -6)]], [[(0, 2), (1, 2)], [(2, 2), (3, 2)]]), res)
    write(19, sprite([box(24, 32, 1), box(20, 28, 1), box(16, 24, 1)], hues=[0xFFF0D020, 0xFFC0C0C0, 0xFFC08040, 0xFF808080]), res)
    write(20, sprite([box(64, 24, 6), [(64, 8, 5, 0, -8)], box(64, 16, 3)]), res)  # frame 1 sits above its anchor

if __name__ == '__main__':
    a = sys.argv[1:]
    if a[:1] == ['minimap']:
        write(int(a[1]), minimap(*map(int, a[2:5])))
    else:
        main(a[0] if a else RES)
