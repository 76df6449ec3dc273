#!/usr/bin/env python3
"""Makes the game's data packs: placeholder art in the format PackReader, DataArchive,
SpriteModel, SpritePart and AnimCursor read. Writes src/main/resources/<pack>. (one file per
pack: index and all records). Run from the repo root: python3 tools/packgen.py

Record id = pack << 10 | record. A sprite is a (frames record, model record) pair, as
GameContext.resetViewport/createSprite take them (DataArchive.loadModel(frames, model)); its
sheet is a PNG record of the same pack. Every frames table has 8 parts, each one solid shape in
a shade of the set's colour; every model has 32 animations, animation a shows part group a % 8
for 150 ms, once (AnimCursor.advance then returns false), with one hit box (tag 0) per group;
bulletC's model (2, 10) shows it for 5 frames of 150 ms, looping (Battle.fireVolley starts on 0..4).
Images (DataArchive.getSprite) are PNG records. Packs made:
  1: player (frames 12, model 2) and knock-up effect (9, 0)   3: wall (4, 1), background (5, 2)
  4, 5, 8, 9, 10, 12: boss parts (1, 0)    6 (1, 0), 7 (2, 0): green boss; 14, 11 (1, 0): robot boss
  13: sleep effect (3, 1)    15..21: cats (1, 0)    22: arm / wand (2, 0)
  2: effect and bullet models: attack0 (1, 0), attack1 (3, 2), attack2 (5, 4), bulletA (7, 6),
     bulletB (9, 8), bulletC (11, 10)
  23: weapon banners, records 0..39    24: interface images, record = index in UI below
And the button drawables in DRAWABLES below (src/main/res/drawable-nodpi).
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png_row(w, h, rgb, shape, y, alpha=255):
    r, g, b = rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255
    out = b''
    for x in range(w):
        u, v = (x + .5) / w, (y + .5) / h
        inside = {'rect': True, 'oval': (u - .5) ** 2 + (v - .5) ** 2 <= .25,
                  'tri': abs(v - .5) <= u / 2, 'rtri': abs(v - .5) <= (1 - u) / 2,
                  'diamond': abs(u - .5) + abs(v - .5) <= .5}[shape]
        out += bytes((r, g, b, alpha)) if inside else b'\0\0\0\0'
    return out


def png_file(w, h, raw):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# 5x7 capitals for the words on buttons: seven rows of five bits each
FONT = dict(zip('ACDEFIMNOQRSTUXBPW', map(bytes.fromhex, (
    '0E11111F111111 0E11101010110E 1E11111111111E 1F10101E10101F 1F10101E101010 0E04040404040E '
    '111B1515111111 11191513111111 0E11111111110E 0E11111115120D 1E11111E141211 0F10100E01011E '
    '1F040404040404 1111111111110E 11110A040A1111 1E11111E11111E 1E11111E101010 1111111515151B').split())))


def png(w, h, rgb, shape='rect', alpha=255, words=()):
    """One solid shape on a clear ground; words, one line each, across its middle in black or
    white, whichever reads on the colour."""
    rows = [bytearray(png_row(w, h, rgb, shape, y, alpha)) for y in range(h)]
    light = (rgb >> 16 & 255) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255) > 1300
    ink = b'\0\0\0\xff' if light else b'\xff\xff\xff\xff'
    for i, line in enumerate(words):
        x0, y0 = (w - 6 * len(line) + 1) // 2, (h - 9 * len(words) + 2) // 2 + 9 * i
        for k, ch in enumerate(line):
            for r, bits in enumerate(FONT[ch]):
                for c in range(5):
                    if bits >> (4 - c) & 1:
                        x = 4 * (x0 + 6 * k + c)
                        rows[y0 + r][x:x + 4] = ink
    return png_file(w, h, b''.join(b'\0' + bytes(r) for r in rows))


def cu(v):  # SpriteModel.readCompactInt
    return bytes((v,)) if 0 <= v < 255 else b'\xff' + struct.pack('>H', v)


def cs(v):  # SpriteModel.readSignedCompactInt
    return struct.pack('b', v) if -127 <= v <= 127 else b'\x80' + struct.pack('>h', v)


PARTS, ANIMS, MS = 8, 32, 150


def frames(sheet, w, h, centred):
    """DataArchive.parseFrames: all ten fields present, two bytes each, stored field by field."""
    x, y = -w // 2, -h // 2 if centred else -h
    fields = [[x] * PARTS, [y] * PARTS, [k * w for k in range(PARTS)], [0] * PARTS, [w] * PARTS,
              [h] * PARTS, [0] * PARTS, [0] * PARTS, [w] * PARTS, [h] * PARTS]
    body = b''.join(struct.pack('>h', v) for f in fields for v in f)
    # char sheet record, skipped byte, short length, flags (bits 3, 4 set: SpriteDef.flags 0), count
    return struct.pack('>HbhHH', sheet, 0, len(body) + 4, 24, PARTS) + body


def model(w, h, centred, n=1):
    x, y = -w // 2, -h // 2 if centred else -h
    d = b'\0' + struct.pack('>H', ANIMS)
    d += cu(n) * ANIMS + cs(1 if n == 1 else -1) * ANIMS  # n commands each, once (n > 1: looping)
    d += cu(0) * ANIMS * n                      # duration index 0, priority 0, no interpolation
    d += b''.join(cu(a % PARTS) * n for a in range(ANIMS)) + cs(0) * ANIMS * n * 2  # group, x, y
    d += struct.pack('>H', PARTS) + cu(1) * PARTS  # groups of one entry
    d += cu(0) * ((PARTS + 3) // 4)             # flip bits
    d += b''.join(cu(k) for k in range(PARTS)) + cs(0) * PARTS * 2  # part, x, y
    d += cu(1) * PARTS                          # one hit box per group
    d += cs(x) * PARTS + cs(y) * PARTS + cu(w) * PARTS + cu(h) * PARTS + cu(0) * PARTS
    d += struct.pack('>H', 1) + cu(MS)
    return d


def shade(rgb, k):
    return sum(((rgb >> s & 255) + ((255 - (rgb >> s & 255)) * k) // 12) << s for s in (16, 8, 0))


def sheet(w, h, rgb, shape):
    """One PNG holding the 8 parts side by side, part k in shade k."""
    raw = b''.join(b'\0' + b''.join(png_row(w, h, shade(rgb, k), shape, y) for k in range(PARTS))
                   for y in range(h))
    return png_file(w * PARTS, h, raw)


def write_pack(pack, records):
    n = max(records) + 1
    data = [records.get(i, b'') for i in range(n)]
    out = b'\x01' + struct.pack('>H', n) + b''.join(struct.pack('>I', len(r)) for r in data)
    out += bytes(n) + struct.pack('>I', sum(map(len, data))) + b''.join(data)
    with open(os.path.join(OUT, '%d.' % pack), 'wb') as f:
        f.write(out)


# pack: [(frames record, model record, width, height, colour, shape, centred)]
UNIT, BOSS, FX = (30, 40), (60, 70), (32, 32)
SPRITES = {
    1: [(12, 2, 24, 48, 0x2060E0, 'rect', False), (9, 0) + FX + (0xFFFF40, 'diamond', True)],
    2: [(2 * k + 1, 2 * k) + FX + (c, s, True) for k, (c, s) in enumerate(
        [(0xE040E0, 'oval'), (0x40E0E0, 'oval'), (0xFFFF40, 'diamond'),
         (0xFFFFFF, 'oval'), (0xFF8080, 'oval'), (0x80FF80, 'oval')])],
    3: [(4, 1, 40, 120, 0x607080, 'rect', False), (5, 2, 24, 32, 0xF0C090, 'oval', True)],
    13: [(3, 1) + FX + (0x8080FF, 'oval', True)],
    22: [(2, 0, 40, 10, 0x80B0FF, 'rect', True)],
}
for p, c in [(4, 0x30A030), (5, 0x30A030), (6, 0x20C020), (7, 0x20C020), (8, 0x909090), (9, 0x909090),
             (10, 0x909090), (12, 0x909090), (14, 0xA0A0A0), (11, 0xA0A0A0)]:
    SPRITES[p] = [(2 if p == 7 else 1, 0) + BOSS + (c, 'rect', False)]
for p, c in [(15, 0x8B4513), (16, 0x8B4513), (17, 0xE02020), (18, 0xFF8C00), (19, 0xFF8C00),
             (20, 0x8020C0), (21, 0x8020C0)]:
    SPRITES[p] = [(1, 0) + UNIT + (c, 'oval', False)]

# interface images, pack 24: (name, width, height, colour, shape[, alpha]); normal buttons are
# blue-grey and pressed/alternative states lighter, icons each have their own colour
UI = [('backButtonImage', 40, 40, 0x506080, 'tri'), ('coinIcon', 20, 20, 0xFFD700, 'oval'),
      ('facebookImage', 40, 40, 0x3B5998, 'rect'), ('glowImage', 64, 64, 0xFFFFA0, 'oval'),
      ('panelImage', 240, 160, 0x404858, 'rect'), ('menuButtonImage', 120, 40, 0x506080, 'rect'),
      ('menuButtonImage2', 120, 40, 0xA0B0D0, 'rect'), ('menuFooterImage', 320, 40, 0x303848, 'rect'),
      ('menuTitleImage', 240, 60, 0x6070A0, 'rect'), ('musicOffImage', 40, 40, 0x805060, 'rect'),
      ('screenIdShopImage', 40, 40, 0x40A060, 'rect'), ('soundOffImage', 40, 40, 0x605050, 'rect'),
      ('soundOnImage', 40, 40, 0x50C050, 'rect'), ('transitionImage', 320, 480, 0x000000, 'rect', 96),
      ('iconNext', 48, 48, 0x40C040, 'rect'), ('mpIcon', 20, 20, 0x40A0FF, 'oval'),
      ('backgroundImage', 32, 32, 0x506080, 'rect'), ('resumeBox', 200, 50, 0x506080, 'rect'),
      ('healthIcon', 20, 20, 0xE02020, 'oval'), ('iconStop', 48, 48, 0xC03030, 'rect'),
      ('goldIcon', 48, 48, 0xFFD700, 'oval'), ('footerBox', 48, 48, 0x506080, 'rect'),
      ('headerBox', 240, 40, 0x384058, 'rect'), ('backIcon', 32, 32, 0x506080, 'tri'),
      ('magicIcon', 32, 32, 0xB040E0, 'diamond'), ('extraIcon', 32, 32, 0xE0A040, 'diamond'),
      ('energinIcon', 20, 20, 0x30E070, 'diamond')]
for name, c, s in [('arrow', 0x506080, 'tri'), ('back', 0x506080, 'tri'), ('badge', 0xE0C040, 'oval'),
                   ('bar', 0x40A0FF, 'rect'), ('bomb', 0x202020, 'oval'), ('bonus', 0xFFD700, 'diamond'),
                   ('button', 0x506080, 'rect'), ('coin', 0xFFD700, 'oval'), ('cursor', 0xFFFFFF, 'tri'),
                   ('dialog', 0x404858, 'rect'), ('energy', 0x30E070, 'diamond'), ('glow', 0xFFFFA0, 'oval'),
                   ('health', 0xE02020, 'rect'), ('heart', 0xE02020, 'oval'), ('help', 0x40A0FF, 'oval'),
                   ('home', 0x506080, 'rect'), ('icon', 0x8090B0, 'rect'), ('level', 0x8060C0, 'rect'),
                   ('lock', 0x707070, 'rect'), ('mana', 0x40A0FF, 'rect'), ('menu', 0x506080, 'rect'),
                   ('music', 0x50C050, 'oval'), ('next', 0x40C040, 'tri'), ('pause', 0x506080, 'rect'),
                   ('play', 0x40C040, 'tri'), ('retry', 0xE0A040, 'oval'), ('score', 0x384058, 'rect'),
                   ('shield', 0x60A0C0, 'oval'), ('shop', 0x40A060, 'rect'), ('sound', 0x50C050, 'rect'),
                   ('star', 0xFFE040, 'diamond'), ('timer', 0xC0C0C0, 'oval'), ('title', 0x6070A0, 'rect'),
                   ('leftArrow', 0x506080, 'tri'), ('rightArrow', 0x506080, 'tri')]:
    UI.append((name + 'Frame', 32, 32, c, s))
# the pause menu draws these images as its buttons and writes nothing on them: each carries its word
WORDS = {'footerBox': ('RESUME',), 'iconNext': ('RESTART',), 'iconStop': ('QUIT',)}

# drawables (res/drawable-nodpi) that are buttons with no text drawn on them: (w, h, colour, shape, words)
RES = os.path.join(OUT, '..', 'res', 'drawable-nodpi')
DRAWABLES = {'game_back_button': (48, 48, 0x28C83C, 'rtri', ('NEXT',)),
             'game_music_on': (48, 48, 0x3CC8C8, 'rect', ('MUSIC', 'ON')),
             'game_music_off': (48, 48, 0x6E6E6E, 'rect', ('MUSIC', 'OFF')),
             'game_sound_on': (48, 48, 0x78DC3C, 'oval', ('SOUND', 'ON')),
             'game_sound_off': (48, 48, 0x5A5A5A, 'oval', ('SOUND', 'OFF')),
             'game_menu_title': (48, 40, 0x8C3CB4, 'rect', ('SCORES',)),
             'game_facebook': (48, 40, 0x3C5AAA, 'rect', ('AWARDS',)),
             'game_menu_button2': (40, 40, 0x3C78F0, 'oval', ('POST', 'FB')),
             'game_menu_button': (40, 40, 0xF0821E, 'oval', ('POST', 'TW'))}

if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    for pack, sets in SPRITES.items():
        records = {}
        for fr, mo, w, h, colour, shape, centred in sets:
            sheet_rec = 20 + len(records)  # sheets come after every frames/model record
            records[fr] = frames(sheet_rec, w, h, centred)
            records[mo] = model(w, h, centred, 5 if (pack, mo) == (2, 10) else 1)  # fireVolley: frame 0..4
            records[sheet_rec] = sheet(w, h, colour, shape)
        write_pack(pack, records)
    write_pack(23, {k: png(48, 16, (k * 37 % 256) << 16 | 0x4000 | 255 - k * 5) for k in range(40)})
    write_pack(24, {k: png(*u[1:], words=WORDS.get(u[0], ())) for k, u in enumerate(UI)})
    for name, (w, h, colour, shape, words) in DRAWABLES.items():
        with open(os.path.join(RES, name + '.png'), 'wb') as f:
            f.write(png(w, h, colour, shape, words=words))
