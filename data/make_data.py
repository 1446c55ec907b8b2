#!/usr/bin/env python3
"""Writes the word DB, the user DB, song and image placeholders and the kana chart pages into
src/main/assets. Deterministic, stdlib only. Ids are stored plain (ET, ET1, ET2 = -1)."""
import os, sqlite3, struct, zlib

A = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')

def png(w, h, rgb, tag=''):
    def ch(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + bytes(rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + ch(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + (ch(b'tEXt', b'id\0' + tag.encode()) if tag else b'') + ch(b'IDAT', zlib.compress(raw, 9)) + ch(b'IEND', b''))

def mp3(frames, tag):
    # Silent MPEG-2 layer III frames, 8 kbit/s, 16 kHz, mono: 36 bytes = 36 ms each; the tag sits in the ancillary bytes.
    f = b'\xff\xf3\x18\xc0' + bytes(9)
    return (f + tag.encode()[:23].ljust(23, b'\0')) + (f + bytes(23)) * (frames - 1)

def put(name, data):
    p = os.path.join(A, name)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as o: o.write(data.encode() if isinstance(data, str) else data)

# ---- kana: (id, kana, romaji, type, row, col, history) ----
H = 'あいうえおかきくけこさしすせそたちつてとなにぬねのはひふへほまみむめもやゆよらりるれろわをん'
K = 'アイウエオカキクケコサシスセソタチツテトナニヌネノハヒフヘホマミムメモヤユヨラリルレロワヲン'
HO = '安以宇衣於加幾久計己左之寸世曽太知川天止奈仁奴祢乃波比不部保末美武女毛也由与良利留礼呂和遠无'
KO = '阿伊宇江於加幾久介己散之須世曽多千川天止奈二奴祢乃八比不部保末三牟女毛也由与良利流礼呂和乎尓'
RO = ('a i u e o ka ki ku ke ko sa shi su se so ta chi tsu te to na ni nu ne no ha hi fu he ho '
      'ma mi mu me mo ya yu yo ra ri ru re ro wa wo n').split()
POS = [(i // 5, i % 5) for i in range(35)] + [(7, 0), (7, 2), (7, 4)] + [(8, c) for c in range(5)] + [(9, 0), (9, 4), (10, 0)]
DH, DK = 'がぎぐげござじずぜぞだぢづでどばびぶべぼぱぴぷぺぽ', 'ガギグゲゴザジズゼゾダヂヅデドバビブベボパピプペポ'
DR = 'ga gi gu ge go za ji zu ze zo da di du de do ba bi bu be bo pa pi pu pe po'.split()
DB = [5, 10, 15, 25, 25]                      # base seion index of each dakuon row
YB, YH, YK = [6, 11, 16, 21, 26, 31, 39, 6, 11, 26, 26], 'きしちにひみりぎじびぴ', 'キシチニヒミリギジビピ'
YR = 'ky sh ch ny hy my ry gy j by py'.split()
kanas = []
for i in range(46):
    kanas.append((i + 1, H[i], RO[i], 1, *POS[i], f'{HO[i]} {H[i]} {KO[i]} {K[i]}'))
    kanas.append((i + 47, K[i], RO[i], 2, *POS[i], f'{HO[i]} {H[i]} {KO[i]} {K[i]}'))
for i in range(25):
    b = DB[i // 5] + i % 5
    kanas.append((93 + i, DH[i], DR[i], 3, i // 5, i % 5, f'{HO[b]} {DH[i]} {KO[b]} {DK[i]}'))
    kanas.append((118 + i, DK[i], DR[i], 4, i // 5, i % 5, f'{HO[b]} {DH[i]} {KO[b]} {DK[i]}'))
for r in range(11):
    for c in range(3):
        b, h, k = YB[r], YH[r] + 'ゃゅょ'[c], YK[r] + 'ャュョ'[c]
        ro = YR[r] + 'auo'[c]
        hist = f'{HO[b]}+{HO[35 + c]} {h} {KO[b]}+{KO[35 + c]} {k}'
        kanas.append((201 + 3 * r + c, h, ro, 5, r, c, hist))
        kanas.append((301 + 3 * r + c, k, ro, 6, r, c, hist))
kanas.sort()

# ---- words: (word, english, traditional, simplified, kana type, tag) ----
W = [('あい', 'love', '愛', '爱', 1, 'h1'), ('いぬ', 'dog', '狗', '狗', 1, 'h1'), ('うみ', 'sea', '海', '海', 1, 'h1'),
     ('えき', 'station', '車站', '车站', 1, 'h1'), ('おかし', 'sweets', '點心', '点心', 1, 'h1'),
     ('かさ', 'umbrella', '雨傘', '雨伞', 1, 'h2'), ('くつ', 'shoes', '鞋子', '鞋子', 1, 'h2'),
     ('さかな', 'fish', '魚', '鱼', 1, 'h2'), ('すし', 'sushi', '壽司', '寿司', 1, 'h2'),
     ('アイス', 'ice cream', '冰淇淋', '冰淇淋', 2, 'k1'), ('カメラ', 'camera', '相機', '相机', 2, 'k1'),
     ('ケーキ', 'cake', '蛋糕', '蛋糕', 2, 'k1'), ('コーヒー', 'coffee', '咖啡', '咖啡', 2, 'k1'),
     ('テレビ', 'television', '電視', '电视', 2, 'k2'), ('ノート', 'notebook', '筆記本', '笔记本', 2, 'k2'),
     ('ホテル', 'hotel', '飯店', '酒店', 2, 'k3'), ('メロン', 'melon', '哈密瓜', '哈密瓜', 2, 'k3')]
# Example words of the kana that no lesson word begins with, ids from 18 on, no lesson tag: (kana, word, english,
# traditional, simplified). を, ん, ぢ, づ, ヂ, ヅ and ン begin no word, so their words hold them.
KW = [('き', 'きつね', 'fox', '狐狸', '狐狸'), ('け', 'けしごむ', 'eraser', '橡皮擦', '橡皮擦'),
      ('こ', 'こども', 'child', '小孩', '小孩'), ('し', 'しか', 'deer', '鹿', '鹿'), ('せ', 'せみ', 'cicada', '蟬', '蝉'),
      ('そ', 'そら', 'sky', '天空', '天空'), ('た', 'たまご', 'egg', '雞蛋', '鸡蛋'), ('ち', 'ちず', 'map', '地圖', '地图'),
      ('つ', 'つき', 'moon', '月亮', '月亮'), ('て', 'てがみ', 'letter', '信件', '信件'), ('と', 'とり', 'bird', '鳥', '鸟'),
      ('な', 'なす', 'eggplant', '茄子', '茄子'), ('に', 'にく', 'meat', '肉', '肉'),
      ('ぬ', 'ぬいぐるみ', 'stuffed toy', '絨毛玩具', '毛绒玩具'), ('ね', 'ねこ', 'cat', '貓', '猫'),
      ('の', 'のり', 'seaweed', '海苔', '海苔'), ('は', 'はな', 'flower', '花', '花'),
      ('ひ', 'ひこうき', 'airplane', '飛機', '飞机'), ('ふ', 'ふね', 'ship', '船', '船'), ('へ', 'へび', 'snake', '蛇', '蛇'),
      ('ほ', 'ほし', 'star', '星星', '星星'), ('ま', 'まど', 'window', '窗戶', '窗户'), ('み', 'みみ', 'ear', '耳朵', '耳朵'),
      ('む', 'むし', 'insect', '蟲', '虫'), ('め', 'めがね', 'glasses', '眼鏡', '眼镜'), ('も', 'もも', 'peach', '桃子', '桃子'),
      ('や', 'やま', 'mountain', '山', '山'), ('ゆ', 'ゆき', 'snow', '雪', '雪'), ('よ', 'よる', 'night', '夜晚', '夜晚'),
      ('ら', 'らくだ', 'camel', '駱駝', '骆驼'), ('り', 'りんご', 'apple', '蘋果', '苹果'),
      ('る', 'るすばん', 'minding the house', '看家', '看家'), ('れ', 'れんこん', 'lotus root', '蓮藕', '莲藕'),
      ('ろ', 'ろうそく', 'candle', '蠟燭', '蜡烛'), ('わ', 'わに', 'crocodile', '鱷魚', '鳄鱼'),
      ('を', 'ほんをよむ', 'read a book', '看書', '看书'), ('ん', 'みかん', 'mandarin orange', '橘子', '橘子'),
      ('イ', 'イルカ', 'dolphin', '海豚', '海豚'), ('ウ', 'ウール', 'wool', '羊毛', '羊毛'),
      ('エ', 'エレベーター', 'elevator', '電梯', '电梯'), ('オ', 'オレンジ', 'orange', '柳橙', '橙子'),
      ('キ', 'キッチン', 'kitchen', '廚房', '厨房'), ('ク', 'クッキー', 'cookie', '餅乾', '饼干'),
      ('サ', 'サラダ', 'salad', '沙拉', '沙拉'), ('シ', 'シャツ', 'shirt', '襯衫', '衬衫'), ('ス', 'スプーン', 'spoon', '湯匙', '勺子'),
      ('セ', 'セーター', 'sweater', '毛衣', '毛衣'), ('ソ', 'ソファー', 'sofa', '沙發', '沙发'),
      ('タ', 'タクシー', 'taxi', '計程車', '出租车'), ('チ', 'チーズ', 'cheese', '起司', '奶酪'),
      ('ツ', 'ツアー', 'tour', '旅行團', '旅行团'), ('ト', 'トマト', 'tomato', '番茄', '番茄'), ('ナ', 'ナイフ', 'knife', '刀子', '刀子'),
      ('ニ', 'ニュース', 'news', '新聞', '新闻'), ('ヌ', 'ヌードル', 'noodles', '麵條', '面条'),
      ('ネ', 'ネクタイ', 'necktie', '領帶', '领带'), ('ハ', 'ハンバーガー', 'hamburger', '漢堡', '汉堡'),
      ('ヒ', 'ヒーター', 'heater', '暖氣機', '取暖器'), ('フ', 'フォーク', 'fork', '叉子', '叉子'),
      ('ヘ', 'ヘリコプター', 'helicopter', '直升機', '直升机'), ('マ', 'マスク', 'mask', '口罩', '口罩'),
      ('ミ', 'ミルク', 'milk', '牛奶', '牛奶'), ('ム', 'ムービー', 'movie', '電影', '电影'), ('モ', 'モデル', 'model', '模特兒', '模特'),
      ('ヤ', 'ヤギ', 'goat', '山羊', '山羊'), ('ユ', 'ユニフォーム', 'uniform', '制服', '制服'), ('ヨ', 'ヨット', 'yacht', '遊艇', '游艇'),
      ('ラ', 'ラジオ', 'radio', '收音機', '收音机'), ('リ', 'リボン', 'ribbon', '緞帶', '丝带'), ('ル', 'ルール', 'rule', '規則', '规则'),
      ('レ', 'レモン', 'lemon', '檸檬', '柠檬'), ('ロ', 'ロケット', 'rocket', '火箭', '火箭'), ('ワ', 'ワイン', 'wine', '葡萄酒', '葡萄酒'),
      ('ヲ', 'ヲタク', 'otaku', '御宅族', '御宅族'), ('ン', 'パン', 'bread', '麵包', '面包'),
      ('が', 'がっこう', 'school', '學校', '学校'), ('ぎ', 'ぎんこう', 'bank', '銀行', '银行'),
      ('ぐ', 'ぐんて', 'work gloves', '工作手套', '工作手套'), ('げ', 'げた', 'geta clogs', '木屐', '木屐'),
      ('ご', 'ごはん', 'rice', '米飯', '米饭'), ('ざ', 'ざる', 'bamboo basket', '竹簍', '竹篓'),
      ('じ', 'じてんしゃ', 'bicycle', '腳踏車', '自行车'), ('ず', 'ずかん', 'picture book', '圖鑑', '图鉴'),
      ('ぜ', 'ぜんざい', 'sweet bean soup', '紅豆湯', '红豆汤'), ('ぞ', 'ぞう', 'elephant', '大象', '大象'),
      ('だ', 'だいこん', 'daikon radish', '白蘿蔔', '白萝卜'), ('ぢ', 'はなぢ', 'nosebleed', '鼻血', '鼻血'),
      ('づ', 'みかづき', 'crescent moon', '彎月', '弯月'), ('で', 'でんわ', 'telephone', '電話', '电话'),
      ('ど', 'どうぶつ', 'animal', '動物', '动物'), ('ば', 'ばら', 'rose', '玫瑰', '玫瑰'), ('び', 'びん', 'bottle', '瓶子', '瓶子'),
      ('ぶ', 'ぶた', 'pig', '豬', '猪'), ('べ', 'べんとう', 'boxed lunch', '便當', '盒饭'), ('ぼ', 'ぼうし', 'hat', '帽子', '帽子'),
      ('ぱ', 'ぱちぱち', 'clapping', '拍手', '拍手'), ('ぴ', 'ぴかぴか', 'sparkling', '閃亮', '闪亮'),
      ('ぷ', 'ぷかぷか', 'floating', '漂浮', '漂浮'), ('ぺ', 'ぺこぺこ', 'starving', '肚子餓', '肚子饿'),
      ('ぽ', 'ぽかぽか', 'nice and warm', '暖洋洋', '暖洋洋'),
      ('ガ', 'ガム', 'chewing gum', '口香糖', '口香糖'), ('ギ', 'ギター', 'guitar', '吉他', '吉他'),
      ('グ', 'グラス', 'glass', '玻璃杯', '玻璃杯'), ('ゲ', 'ゲーム', 'game', '遊戲', '游戏'), ('ゴ', 'ゴリラ', 'gorilla', '大猩猩', '大猩猩'),
      ('ザ', 'ザリガニ', 'crayfish', '小龍蝦', '小龙虾'), ('ジ', 'ジュース', 'juice', '果汁', '果汁'),
      ('ズ', 'ズボン', 'trousers', '褲子', '裤子'), ('ゼ', 'ゼリー', 'jelly', '果凍', '果冻'), ('ゾ', 'ゾーン', 'zone', '區域', '区域'),
      ('ダ', 'ダンス', 'dance', '舞蹈', '舞蹈'), ('ヂ', 'チヂミ', 'Korean pancake', '韓式煎餅', '韩式煎饼'),
      ('ヅ', 'カンヅメ', 'canned food', '罐頭', '罐头'), ('デ', 'デパート', 'department store', '百貨公司', '百货商店'),
      ('ド', 'ドア', 'door', '門', '门'), ('バ', 'バナナ', 'banana', '香蕉', '香蕉'), ('ビ', 'ビル', 'building', '大樓', '大楼'),
      ('ブ', 'ブーツ', 'boots', '靴子', '靴子'), ('ベ', 'ベッド', 'bed', '床', '床'), ('ボ', 'ボール', 'ball', '球', '球'),
      ('パ', 'パンダ', 'panda', '貓熊', '熊猫'), ('ピ', 'ピアノ', 'piano', '鋼琴', '钢琴'), ('プ', 'プール', 'swimming pool', '游泳池', '游泳池'),
      ('ペ', 'ペン', 'pen', '筆', '笔'), ('ポ', 'ポスト', 'mailbox', '郵筒', '邮筒')]
WORDS = W + [(w, e, t, s, 1 if k in H + DH else 2, '') for k, w, e, t, s in KW]
# SubGroups: (id, title, kana type, tags, pro, sound type); free rows come before every pro row.
SUB = [(1, 'あ行のことば', 1, 'h1', 0, 0), (2, 'か行・さ行のことば', 1, 'h2', 0, 0),
       (3, 'カタカナのことば 1', 2, 'k1', 0, 0), (4, 'カタカナのことば 2', 2, 'k2;k3', 1, 0)]
# Songs: AudioInfo row i is day i+1 = song<i+1>; Sentences (para, sub index, jpn, eng, tw, cn), each line 2 s.
SONGS = [[(0, 0, 'あいうえおのうた', 'The A-I-U-E-O song', 'あいうえお歌謠', 'あいうえお歌谣'),
          (1, 1, 'あいうえお', 'a i u e o'), (1, 2, 'かきくけこ', 'ka ki ku ke ko'), (2, 3, 'さしすせそ', 'sa shi su se so')],
         [(0, 0, 'カタカナのうた', 'The katakana song', '片假名歌謠', '片假名歌谣'),
          (1, 1, 'アイウエオ', 'a i u e o'), (1, 2, 'タチツテト', 'ta chi tsu te to'), (2, 3, 'ナニヌネノ', 'na ni nu ne no')]]

def word_db(path):
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    db.executescript('''
CREATE TABLE android_metadata (locale TEXT); INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE SubGroups (ID INTEGER PRIMARY KEY, TITLE TEXT NOT NULL DEFAULT '', KANA_TYPE INTEGER NOT NULL,
  TAGS TEXT NOT NULL DEFAULT '', PRO_VERSION INTEGER NOT NULL DEFAULT 0, SOUND_TYPE INTEGER NOT NULL DEFAULT 0);
CREATE TABLE Kanas (ID INTEGER PRIMARY KEY, KANA TEXT NOT NULL, PINYIN TEXT NOT NULL DEFAULT '', KANA_TYPE INTEGER NOT NULL,
  ROW_INDEX INTEGER NOT NULL, COLUMN_INDEX INTEGER NOT NULL, WORD_ID TEXT NOT NULL DEFAULT '',
  AUDIO_ID TEXT NOT NULL DEFAULT '', ET INTEGER NOT NULL DEFAULT -1, HISTORY TEXT NOT NULL DEFAULT '');
CREATE TABLE Words (ID INTEGER PRIMARY KEY, WORD TEXT NOT NULL, ENG_TRANSLATION TEXT NOT NULL DEFAULT '',
  TRANSLATION TEXT NOT NULL DEFAULT '', SCH_TRANSLATION TEXT NOT NULL DEFAULT '', PICTURE TEXT NOT NULL DEFAULT '',
  AUDIO_ID TEXT NOT NULL DEFAULT '', ET1 INTEGER NOT NULL DEFAULT -1, ET2 INTEGER NOT NULL DEFAULT -1,
  KANA_TYPE INTEGER NOT NULL, TAG TEXT NOT NULL DEFAULT '');
CREATE TABLE AudioInfo (LESSON INTEGER NOT NULL, NUMBER INTEGER NOT NULL, AUDIO_ID TEXT NOT NULL, DURATION INTEGER NOT NULL);
CREATE TABLE Sentences (LESSON INTEGER NOT NULL, DAY INTEGER NOT NULL, PARAGRAPH INTEGER NOT NULL, SENT_INDEX INTEGER NOT NULL,
  SENT_TYPE INTEGER NOT NULL DEFAULT 1, ENG_SPEAKER TEXT NOT NULL DEFAULT '', CHI_SPEAKER TEXT NOT NULL DEFAULT '',
  JPN_SENT TEXT NOT NULL DEFAULT '', ENG_SENT TEXT NOT NULL DEFAULT '', CHI_SENT TEXT NOT NULL DEFAULT '',
  SCH_SENT TEXT NOT NULL DEFAULT '', START_TIME INTEGER NOT NULL DEFAULT 0, END_TIME INTEGER NOT NULL DEFAULT 0,
  AUDIO_FILE TEXT NOT NULL);''' + ''.join(f'CREATE TABLE {t} (VID TEXT PRIMARY KEY, VDATA BLOB NOT NULL);'
                                         for t in ('Audios', 'Audios2', 'Videos', 'WritingImages', 'WordImages')))
    ins = lambda t, rows: db.executemany(f'INSERT INTO {t} VALUES ({",".join("?" * len(rows[0]))})', rows)
    ins('SubGroups', SUB)
    ins('Words', [(n, w, e, t, s, 'p%03d' % n, 'w%03d' % n, -1, -1, kt, tag)
                  for n, (w, e, t, s, kt, tag) in enumerate(WORDS, 1)])
    first = {k: str(n) for n, (k, *_) in enumerate(KW, len(W) + 1)}
    for n, x in enumerate(W, 1): first.setdefault(x[0][0], str(n))
    ins('Kanas', [(i, k, r, t, ro, co, first.get(k, ''), 'k%03d' % i, -1, h) for i, k, r, t, ro, co, h in kanas])
    ins('Audios', [('w%03d' % n, mp3(10, 'w%03d' % n)) for n in range(1, len(WORDS) + 1)])
    ins('WordImages', [('p%03d' % n, png(64, 64, (n * 53 % 200, n * 97 % 200, 255 - n * 31 % 200), 'p%03d' % n))
                       for n in range(1, len(WORDS) + 1)])
    ins('Audios2', [('k%03d' % k[0], mp3(10, 'k%03d' % k[0])) for k in kanas])
    ins('Videos', [(str(k[0]), b'VIDEO %d' % k[0]) for k in kanas])
    ins('WritingImages', [(str(i), png(64, 64, (200 + i % 56, 200 + i * 7 % 56, 200 + i * 13 % 56), str(i)))
                          for i, *_ in kanas])
    for d, song in enumerate(SONGS, 1):
        ins('AudioInfo', [(1, d, 'song%d' % d, 2000 * len(song))])
        ins('Sentences', [(1, d, p, s, 3 if s == 0 else 1, '', '', j, e, (x or [e])[0], (x or [e, e])[-1],
                           2000 * s, 2000 * s + 1999, 'song%d' % d) for p, s, j, e, *x in song])
        put('song%d.mp3' % d, mp3(-(-2000 * len(song) // 36), 'song%d' % d))
    db.commit(); db.execute('VACUUM'); db.close()

def user_db(path):
    if os.path.exists(path): os.remove(path)
    db = sqlite3.connect(path)
    db.executescript('''
CREATE TABLE android_metadata (locale TEXT); INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE KnowKana (KANA_TYPE INTEGER NOT NULL, ID INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE);
CREATE TABLE DontKnowKana (KANA_TYPE INTEGER NOT NULL, ID INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE);
CREATE TABLE KnowWord (KANA_TYPE INTEGER NOT NULL, WORD_NUMBER INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE);
CREATE TABLE DontKnowWord (KANA_TYPE INTEGER NOT NULL, WORD_NUMBER INTEGER NOT NULL UNIQUE ON CONFLICT REPLACE);
CREATE TABLE Table9999_99_99_99_99_99 ("KANA" NVARCHAR2(50) DEFAULT (null) ,"CREATE_TIME" NVARCHAR2(50) DEFAULT (('')) ,"KANA_TYPE" INTEGER DEFAULT (0) ,"ID" NVARCHAR2(50) DEFAULT (0) , "DELETED" INTEGER DEFAULT 0);
CREATE TABLE VERINFO ("ParamName" NVARCHAR2(50), "ParamValue" NVARCHAR2(50));''')
    db.execute('INSERT INTO VERINFO VALUES (?, ?)', ('Version', '1'))
    db.executemany('INSERT INTO DontKnowKana (KANA_TYPE, ID) VALUES (?, ?)', [(k[3], k[0]) for k in kanas])
    db.executemany('INSERT INTO DontKnowWord (KANA_TYPE, WORD_NUMBER) VALUES (?, ?)', [(w[4], n) for n, w in enumerate(WORDS, 1)])
    db.commit(); db.execute('VACUUM'); db.close()

# ---- chart pages: one td per kana, id "k<ID>", link "kana:<ID>"; setHighlight ignores ids not on the page ----
def page(width, margin, sections, extra=''):
    out = ['<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=' + width
           + ',user-scalable=no"><style>body{margin:' + margin + ';font-family:sans-serif;color:#3F311F}'
           'table{border-spacing:2px;margin:0 auto}td{width:%imgwidthpx;height:56px;text-align:center;background:#FFF;'
           'border:1px solid #C8B89A}td.e{background:none;border:0}td.hl{background:#FFD54F}'
           'a{display:block;color:#3F311F;text-decoration:none;font-size:24px}i{display:block;font-size:12px;color:#6A5A40}'
           '.kana_table_widescreen td{height:48px}h4{margin:8px 0 2px}h4 img{width:120px;height:24px;vertical-align:middle}'
           + extra + '</style><script>var cur;function setHighlight(i,f){var e=document.getElementById("k"+i);'
           'if(!e)return;if(cur)cur.className="";e.className="hl";cur=e}</script></head><body>']
    for head, types, rows, cols, show in sections:
        if head: out.append('<h4><img src="images/%' + head + '.png" alt=""></h4>')
        out.append('<table class="%tableclass">')
        cell = {(k[4], k[5]): k for k in kanas if k[3] == types}
        for r in rows:
            out.append('<tr>' + ''.join(
                '<td id="k%d"><a href="kana:%d">%s<i>%s</i></a></td>' % (k[0], k[0], show(k), k[2]) if k else '<td class="e"></td>'
                for k in (cell.get((r, c)) for c in range(cols))) + '</tr>')
        out.append('</table>')
    return '\n'.join(out) + '\n</body></html>\n'

def pair(off): return lambda k: k[1] + ' ' + next(x[1] for x in kanas if x[0] == k[0] + off)
same = lambda k: k[1]

def pages():
    ph = '%webwidth', '%topmarginpx 6px'
    for n, t in (('hiragana', 1), ('katakana', 2)):
        put(n + '.htm', page(*ph, [(None, t, range(11), 5, same)]))
    for n, t in (('dakuon_hiragana', 3), ('dakuon_katakana', 4)):
        put(n + '.htm', page(*ph, [('dakuonimg', t, range(4), 5, same), ('handakuonimg', t, [4], 5, same),
                                   ('youonimg', t + 2, range(11), 3, same)]))
    tb = 'device-width', '%topspacingpx 10px'
    put('kana-ipad.htm', page(*tb, [(None, 1, range(11), 5, pair(46))]))
    put('dakuon_kana-ipad.htm', page(*tb, [('dakuonimg', 3, range(4), 5, pair(25)), ('handakuonimg', 3, [4], 5, pair(25)),
                                           ('youon_hiragana_img', 5, range(11), 3, same),
                                           ('youon_katakana_img', 6, range(11), 3, same)]))
    rows = ''.join('<tr><td><a href="vid:%d">%s</a></td><td><a href="vid:%d">%s</a></td><td>%s → %s　%s → %s</td>'
                   '<td><a href="vid:%d">%s</a></td></tr>\n' % ((k[0], k[2], k[0], k[1], *k[6].split(), k[0] + 46, K[k[0] - 1]))
                   for k in kanas if k[3] == 1)
    put('kanahistory.htm', '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=%screenwidth,'
        'user-scalable=no"><style>body{margin:6px;font-family:sans-serif;font-size:%fontsizepx;color:#3F311F}'
        'table{width:100%;border-collapse:collapse}th{font-size:%titlefontpx;background:#E8DCC4}td,th{border:1px solid #C8B89A;'
        'text-align:center;padding:4px}a{color:#1A4F8A;text-decoration:none}</style></head><body><table>\n'
        '<tr><th>%reading</th><th>%hiragana</th><th>%history</th><th>%katakana</th></tr>\n' + rows + '</table></body></html>\n')

def images():
    for name, rgb in (('studyallbg', (255, 248, 232)), ('lesson', (250, 244, 228)), ('lesson_ipad', (246, 240, 222)),
                      ('kanaword_bkground_ipad', (255, 252, 240))):
        put('images/%s.png' % name, png(16, 16, rgb, name))
    for i, lang in enumerate(('en', 'tw', 'cn')):
        for name, rgb in (('dakuon', (70, 130, 180)), ('handakuon', (60, 160, 90)), ('youon', (200, 110, 50)),
                          ('youon_hiragana_ipad', (170, 80, 150)), ('youon_katakana_ipad', (110, 90, 190))):
            put('images/%s_%s.png' % (name, lang), png(120, 24, tuple(v + 25 * i for v in rgb), name + '_' + lang))

if __name__ == '__main__':
    os.makedirs(A, exist_ok=True)
    word_db(os.path.join(A, 'xyphonics.sqlite.mp3'))
    user_db(os.path.join(A, 'userdata.sqlite.mp3'))
    pages()
    images()
