#!/usr/bin/env python3
"""Writes the placeholder resources into src/main/resources. Run: python3 tools/genres.py"""
import os
import random
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def pack(entries):
    """u16 N, N u32 offsets (the last one marks the end), then the entries back to back."""
    offsets = [2 + 4 * (len(entries) + 1)]
    for e in entries:
        offsets.append(offsets[-1] + len(e))
    return struct.pack('<H%dI' % len(offsets), len(offsets), *offsets) + b''.join(entries)


def sprite(count, frames, anims=()):
    """frames: {index: (w, h, dx, dy, fillARGB, lineARGB)}, one module each, or a list of such
    modules; missing indices are empty frames. anims: (frame list, ms per step) with zero offsets;
    an empty list = no steps."""
    modules, body = [], b''
    for i in range(count):
        parts = frames.get(i, [])
        parts = parts if isinstance(parts, list) else [parts]
        body += struct.pack('<H', len(parts))
        for w, h, dx, dy, fill, line in parts:
            if (w, h, fill, line) not in modules:
                modules.append((w, h, fill, line))
            body += struct.pack('<Hhh', modules.index((w, h, fill, line)), dx, dy)
    out = struct.pack('<H', len(modules)) + b''.join(struct.pack('<HHII', *m) for m in modules)
    out += struct.pack('<H', count) + body + struct.pack('<H', len(anims))
    for steps, ms in anims:
        out += struct.pack('<H', len(steps)) + b''.join(struct.pack('<HHhh', f, ms, 0, 0) for f in steps)
    return out


def font(*colors):
    return struct.pack('<H%dI' % len(colors), len(colors), *colors)


def centred(w, h, fill, line):
    return (w, h, -(w // 2), -(h // 2), fill, line)


DARK, BOARD, BLUE, GREEN = 0xFF101830, 0xFF000020, 0xFF203060, 0xFF105010
GOLD, GREY, WHITE, YELLOW = 0xFFFFC000, 0xFF8090A0, 0xFFFFFFFF, 0xFFFFFF00
RED, LIME, CYAN, BLACK = 0xFFFF4040, 0xFF40FF40, 0xFF00FFFF, 0xFF000000
NONE = 0
BAR = (140, 22)
NO = ([], 100)  # an animation nothing plays


def mob_bodies():
    # Frame = base - size + 1; bases 5 counted, 10 still in, 15 eliminated, 20 neutral.
    sizes = {1: (10, 12), 2: (11, 14), 3: (12, 16), 4: (13, 15), 5: (14, 14)}
    frames = {}
    for base, fill in ((5, GOLD), (10, BLUE), (15, 0xFF303030), (20, GREY)):
        for size, (w, h) in sizes.items():
            frames[base - size + 1] = (w, h, 0, 0, fill, BLACK)
    return frames


def packs():
    splash = {i: centred(20 + 20 * i, 10 + 10 * i, NONE, GOLD) for i in range(8)}
    splash[8] = (176, 220, -88, -110, DARK, NONE)
    write('s', pack([
        sprite(9, splash, [(list(range(8)), 100)]),
        sprite(3, {0: centred(80, 60, DARK, GOLD), 2: (92, 5, -46, -2, NONE, GREY)})]))
    write('fn', pack([
        font(0xFFFFFF, 0xFFFF00, 0xFF8000, 0xFF4040, 0x00FFFF),
        font(0xFFFF00, 0xFF4040, 0xFF8000, 0xFF4040, 0x00FFFF),
        font(0xFFFFFF, 0xFFFF00, 0xFF8000, 0xFF4040, 0x00FFFF),
        font(0xFFFFFF, 0xFFFF80, 0x00FF00, 0xFF4040, 0x00FFFF),
        font(0x000000, 0xFFFF80, 0xFF0000, 0xFF4040, 0x00FFFF)]))
    write('menu', pack([sprite(7, {
        0: centred(160, 130, DARK, GOLD), 2: (156, 155, -78, -77, DARK, GOLD),
        5: (6, 7, 0, 0, YELLOW, NONE), 6: (6, 7, 0, 0, YELLOW, NONE)})]))
    tile = (6, 6, 0, 0, WHITE, NONE)
    write('d', pack([
        sprite(3, {0: tile, 1: tile, 2: tile}, [([0, 1, 2], 100)]),
        sprite(1, {0: (10, 8, 0, 0, WHITE, NONE)}, [([0], 100)])]))
    write('host', pack([sprite(11, {i: (50, 110, -25, -95, DARK, GOLD) for i in range(11)},
                                [NO, NO, NO, ([3, 4, 5, 6, 7], 100)])]))
    hud = {0: (64, 20, 0, 0, DARK, GREY), 34: (176, 31, -88, -3, DARK, NONE),
           54: (85, 24, 0, 0, DARK, YELLOW), 57: (85, 24, 0, 0, DARK, GREY),
           73: (30, 48, 0, 0, DARK, GREY), 91: (160, 20, -80, 0, DARK, GREY),
           92: (6, 6, 0, 0, YELLOW, NONE), 98: (90, 30, 0, 0, DARK, GREY),
           103: (32, 30, 0, 0, DARK, GREY)}
    for k in range(4):
        hud[69 + k] = (30, 12 * (k + 1), 0, 0, DARK, GREY)
    band = ([34, 34], 300)  # the bottom bar, drawn at (88,189) like frame 34
    board = mob_bodies()
    board[0] = (176, 220, -88, -110, BOARD, NONE)
    board[24] = (176, 32, -88, 0, DARK, NONE)
    write('mob', pack([
        sprite(167, board),
        sprite(104, hud, [NO, band, band, NO, ([69, 70, 71, 72, 73], 100), ([34, 34, 34], 100), NO, NO,
                          ([57, 54], 150), NO, NO, ([98, 98], 150), ([103, 103], 150)]),
        sprite(2, {0: centred(160, 20, DARK, GOLD), 1: centred(160, 20, DARK, YELLOW)},
               [([0, 1, 0], 300)])]))
    value = (88, 24, 0, 0, DARK, GOLD)
    values = {5: value}
    for i in range(11):
        values[6 + i] = (8 * (i + 1), 24, 0, 0, GOLD, NONE)
        values[26 + 10 * i] = value
    # The question and the answers are drawn only when the screen changes, while frame 38 is drawn
    # every paint: it covers the top band and frames the question box, leaving both boxes open.
    # Frame 0, drawn before the texts, is their dark panel down to the softkeys, with a white box
    # for the question (drawn in largeFont's dark colour 0). The answer rows are 25 px high from
    # y 125 + 29r; the bars are drawn at (88, 121 + 29r). The right answer is drawn dark, then
    # light, on the mid-green bar 3.
    bar = lambda fill, line: (BAR[0], BAR[1], -70, 5, fill, line)
    write('qst', pack([
        sprite(39, {0: [(168, 163, -84, -65, DARK, GREY), (132, 57, -65, -61, WHITE, NONE)],
                    1: bar(0xFF604000, YELLOW), 2: bar(NONE, RED), 3: bar(0xFF309030, LIME),
                    30: bar(NONE, WHITE), 37: bar(BLUE, GREY),
                    38: [(176, 60, -88, -110, DARK, NONE), (136, 60, -68, -51, NONE, GOLD)]},
               [([3, 30, 3], 150), ([2, 30, 2], 150), ([4, 5], 300)]),
        sprite(1, {0: (160, 20, -80, 0, DARK, GOLD)}),
        sprite(127, values, [([5, 6], 100)] + [(list(range(6, 6 + n)) + [26 + 10 * (n - 1)], 100)
                                               for n in range(1, 12)])]))
    cell = lambda line: (55, 40, 0, 0, NONE, line)
    write('help', pack([
        sprite(30, {0: (168, 84, -84, -10, DARK, GREY), 1: cell(LIME), 16: cell(YELLOW),
                    27: cell(WHITE), 28: cell(CYAN), 29: cell(RED)},
               [([28, 16, 28], 150), ([1, 27, 1], 150)]),
        sprite(12, {0: centred(150, 22, DARK, GREY), 1: centred(150, 22, DARK, YELLOW),
                    11: centred(150, 22, GREEN, YELLOW)}, [([0, 1], 150), ([11, 1, 11], 150)])]))


def midi(notes, ticks=48):
    """Format-0 Standard MIDI File, 96 ticks per quarter at 120 bpm: 48 ticks = 0.25 s."""
    events = b''.join(bytes([0, 0x90, n, 100, ticks, 0x80, n, 0]) for n in notes)
    events += b'\x00\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(events)) + events)


AMR = b'#!AMR\n\x7c'  # header and one NO_DATA frame
TRACKS = [[67, 63, 60], [60, 64, 67, 64], [57, 60, 64, 60], [60, 64, 67, 72, 67], [60, 64, 67, 72, 76, 79],
          None, [67, 72], [72, 67, 72], [60], [84], [60], None, [72, 76, 79], [55, 52], None, None]


def strings(texts):
    """u16 count, then per string u16 length and Latin-1 bytes."""
    data = [t.encode('latin-1') for t in texts]
    return struct.pack('<H', len(data)) + b''.join(struct.pack('<H', len(d)) + d for d in data)


# Raw (R) ids are read as they are; the others go through lookupText, which turns '}' into the
# pound sign and expands ## tokens. No raw text contains a pound sign, so every '£' becomes '}'.
# Texts shown in the host's white box and the panels (31..99, 165..168) end without a full stop:
# the box adds one unless the text ends with '?' or '!'.
# In the box, a word ending in '£' gets a space after its first two digits, so the top prize is
# written '200000 £': the word '200000' alone is drawn as '200 000'. The spaces it adds are not
# made up for, so amounts (##@, ##$, ##/) end their text or come before ' !' or ' ?'.
TEXTS = {
    1: 'MENU', 2: 'JOUER', 3: 'AIDE', 4: 'SON', 5: 'BONUS', 6: 'SCORES', 7: 'À PROPOS',
    8: 'QUITTER', 9: 'OUI', 10: 'NON',
    11: 'CE JEU UTILISE LE SON. RÉGLEZ LE VOLUME DE VOTRE TÉLÉPHONE.',
    12: 'BIENVENUE ! AFFRONTEZ 100 ADVERSAIRES ET TENTEZ DE GAGNER 200 000 £ !',
    13: 'AIDE', 14: 'COMMANDES',
    16: 'Répondez aux questions face à 100 adversaires. Vous avez 25 secondes par question et '
        'trois réponses au choix. Chaque adversaire qui se trompe est éliminé et vous gagnez '
        'sa mise. ',
    17: 'Vous avez 3 jokers : voir la réponse, sondage des adversaires et double chance. '
        'Appuyez sur * pour en utiliser un. Une mauvaise réponse ou la fin du temps et vous '
        'perdez tout. ',
    18: 'Après chaque question, continuez ou partez avec l\'argent. Battez les 100 adversaires '
        'pour gagner 200 000 £. Pendant la partie, la touche de fonction droite ouvre le menu de '
        'pause : reprendre, aide, son, menu principal ou quitter.',
    19: 'Jeu de quiz ', 20: 'Version ##* ',
    21: 'Programmation : l\'équipe du jeu. Conception : l\'équipe du jeu. Questions : l\'équipe '
        'de rédaction. Tests : l\'équipe qualité. ',
    22: 'Graphismes : l\'équipe du jeu. Musique et sons : l\'équipe du jeu. Production : '
        'l\'équipe du jeu. Remerciements : à tous nos joueurs, à leurs familles et à leurs amis. ',
    23: 'Merci d\'avoir joué ! Revenez vite affronter les 100 adversaires et tentez de gagner '
        'les 200 000 £. Défiez aussi vos amis : qui sera le premier à battre les 100 '
        'adversaires sans utiliser un seul joker ? ',
    24: 'Tous droits réservés. Les marques citées appartiennent à leurs propriétaires '
        'respectifs.',
    31: 'BONJOUR ### ! BIENVENUE FACE AU MUR DE 100 ADVERSAIRES',
    32: 'RÉPONDEZ JUSTE : CHAQUE ADVERSAIRE QUI SE TROMPE EST ÉLIMINÉ ET SA MISE EST POUR VOUS',
    33: 'UNE SEULE ERREUR ET VOUS PERDEZ TOUT. BATTEZ LES 100 POUR GAGNER 200000 £ !',
    34: 'VOICI VOS 100 ADVERSAIRES !',
    35: 'ILS SONT PRÊTS À VOUS FAIRE TOMBER',
    36: 'CONCENTREZ-VOUS ET BONNE CHANCE, ### !',
    50: 'LA RÉPONSE', 51: 'SONDAGE', 52: 'DOUBLE CHANCE',
    53: 'VOUS AVEZ 3 JOKERS', 54: 'IL VOUS RESTE 2 JOKERS', 55: 'IL VOUS RESTE 1 JOKER',
    56: 'VOUS N\'AVEZ PLUS DE JOKER',
    57: 'CHAQUE ADVERSAIRE ÉLIMINÉ PAR CETTE QUESTION VOUS RAPPORTE ##$',
    61: 'VOICI LA PREMIÈRE QUESTION', 62: 'VOICI LA QUESTION SUIVANTE',
    64: 'BONNE RÉPONSE !',
    67: 'BEAU PARCOURS JUSQU\'ICI', 68: 'LA TENSION MONTE..', 69: 'À VOUS DE DÉCIDER',
    70: 'CONTINUEZ-VOUS OU PARTEZ-VOUS AVEC ##@ ?',
    71: 'C\'EST PRUDENT ! VOUS PARTEZ AVEC ##@',
    72: 'BIEN JOUÉ ! VOUS PARTEZ AVEC ##@',
    73: 'BEAU RÉSULTAT ! VOUS PARTEZ AVEC ##@',
    74: 'BRAVO ! VOUS PARTEZ AVEC ##@',
    75: 'IL NE RESTE QUE ##% ADVERSAIRES ET VOUS PARTEZ AVEC ##@ !',
    76: 'VOUS CONTINUEZ ! TRÈS BIEN', 77: 'ALORS, PLACE À LA SUITE',
    78: 'MAUVAISE RÉPONSE ! LES ##% ADVERSAIRES RESTANTS SE PARTAGENT VOS GAINS',
    79: 'PERDU ! VOS GAINS VONT AUX ##% ADVERSAIRES RESTANTS',
    80: 'MAUVAISE RÉPONSE ! ##% ADVERSAIRES SE PARTAGENT VOS GAINS',
    81: 'PERDU, SI PRÈS DU BUT ! LES ##% RESTANTS SE PARTAGENT VOS GAINS',
    82: 'QUEL DOMMAGE ! IL NE RESTAIT QUE ##% ADVERSAIRES',
    83: 'DOMMAGE, LA PARTIE EST FINIE', 84: 'C\'ÉTAIT POURTANT BIEN PARTI',
    85: 'LA PROCHAINE FOIS SERA LA BONNE',
    86: 'VOICI LES ADVERSAIRES QUI RESTENT', 88: 'IL NE RESTE PLUS QU\'UN ADVERSAIRE !',
    90: 'MERCI D\'AVOIR JOUÉ, ### !',
    93: 'INCROYABLE ! VOUS AVEZ BATTU LES 100 ADVERSAIRES ET GAGNEZ 200000 £ !',
    94: '##& ADVERSAIRES ÉLIMINÉS : VOUS GAGNEZ ##/ !',
    95: 'IL RESTE ##% ADVERSAIRES. TOTAL : ##@',
    96: 'LE TEMPS EST ÉCOULÉ !', 97: 'TROP TARD, LE TEMPS EST ÉCOULÉ !',
    98: 'LE CHRONO EST À ZÉRO !', 99: 'IL FALLAIT RÉPONDRE PLUS VITE !',
    100: 'REPRENDRE', 101: 'AIDE', 103: 'MENU PRINCIPAL', 105: 'Chargement...',
    106: 'QUITTER LE JEU ?', 107: 'RETOUR AU MENU ?', 108: 'ACTIVER LE SON ?', 111: 'LETTRES',
    112: 'JOUER AVEC CE NOM ?', 115: 'HAUT', 116: 'GAUCHE', 117: 'DROITE', 118: 'BAS', 119: 'OK',
    122: 'SUITE', 123: 'RETOUR', 126: 'OK', 127: 'OUI', 128: 'NON', 130: 'CONTINUER',
    144: 'ENTREZ VOTRE NOM', 146: '* : JOKER', 148: 'Appuyez sur 5',
    150: 'LES SPORTIFS', 151: 'LES MUSICIENS', 152: 'LES CUISINIERS', 153: 'LES JARDINIERS',
    154: 'LES PILOTES', 155: 'LES MÉDECINS', 156: 'LES ARTISTES', 157: 'LES MARINS',
    158: 'LES FACTEURS', 159: 'LES POMPIERS', 160: 'LES BOULANGERS', 161: 'LES DANSEURS',
    162: 'LES PÊCHEURS', 163: 'LES CHANTEURS', 164: 'LES ÉCRIVAINS',
    165: 'LA RÉPONSE : LA BONNE RÉPONSE VOUS EST DONNÉE',
    166: 'SONDAGE : VOYEZ CE QU\'ONT RÉPONDU VOS ADVERSAIRES',
    167: 'DOUBLE CHANCE : DEUX ESSAIS POUR CETTE QUESTION',
    168: 'CHOISISSEZ VOTRE RÉPONSE', 169: 'VOTES :', 170: 'MEILLEURS SCORES',
    171: 'GAINS', 172: 'QUESTIONS', 173: 'ADVERSAIRES', 174: 'VALIDER', 175: 'RETOUR',
    176: 'EFFACER', 177: 'EFFACER LES SCORES ?',
}


def questions(seed, count, make):
    """count records: question, three distinct answers, number of the right one."""
    rng, seen, out = random.Random(seed), set(), []
    while len(seen) < count:
        text, right = make(rng)
        if text in seen:
            continue
        seen.add(text)
        wrong = set()
        while len(wrong) < 2:
            w = right + rng.choice((-10, -2, -1, 1, 2, 10))
            if w > 0:
                wrong.add(w)
        answers = sorted(wrong)
        pos = rng.randrange(3)
        answers.insert(pos, right)
        out += [text] + [str(a) for a in answers] + [str(pos + 1)]
    return strings(out)


def easy(rng):
    a, b = rng.randint(1, 20), rng.randint(1, 20)
    return 'COMBIEN FONT %d + %d?' % (a, b), a + b


def medium(rng):
    a, b = rng.randint(2, 12), rng.randint(2, 30)
    return 'COMBIEN FONT %d × %d?' % (a, b), a * b


def hard(rng):
    a, b, c = rng.randint(3, 15), rng.randint(3, 15), rng.randint(10, 99)
    if a * b > c and rng.random() < 0.5:
        return 'COMBIEN FONT %d × %d - %d?' % (a, b, c), a * b - c
    return 'COMBIEN FONT %d × %d + %d?' % (a, b, c), a * b + c


def png(w, h, rgba):
    """A solid-colour RGBA PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + bytes(rgba) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def main():
    os.makedirs(OUT, exist_ok=True)
    packs()
    write('sound', pack([AMR if t is None else midi(t, 24 if i == 9 else 48) for i, t in enumerate(TRACKS)]))
    write('strings0.str', strings([TEXTS.get(i, '').replace('£', '}') for i in range(179)]))
    write('Questions_Easy0.str', questions(1, 185, easy))
    write('Questions_Medium0.str', questions(2, 262, medium))
    write('Questions_Hard0.str', questions(3, 225, hard))
    write('splash.png', png(176, 220, (16, 24, 48, 255)))
    write('endemolLogo.png', png(120, 40, (200, 200, 200, 255)))
    write('Igm.png', png(13, 9, (255, 255, 255, 255)))
    write('new.png', png(16, 8, (255, 64, 64, 255)))
    write('getMore.png', png(1, 1, (0, 0, 0, 0)))
    write('helpScreenSeperator.png', png(150, 2, (255, 192, 0, 255)))


main()
