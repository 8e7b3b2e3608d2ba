-- The bundled library (res/raw/xcz_150.db), built by build/aapt.sh with sqlite3.
-- Tables and columns are those that the ORMLite models name; rows are public-domain poems.
CREATE TABLE dynasties (id INTEGER PRIMARY KEY, name TEXT, intro TEXT, start_year INTEGER, end_year INTEGER, name_tr TEXT, intro_tr TEXT);
CREATE TABLE authors (id INTEGER PRIMARY KEY, name TEXT, intro TEXT, works_count INTEGER, dynasty TEXT, birth_year TEXT, death_year TEXT,
  updated_at TEXT, views_count INTEGER, remote_id TEXT, baidu_wiki TEXT, works_shi_count INTEGER, works_ci_count INTEGER,
  works_wen_count INTEGER, works_qu_count INTEGER, works_fu_count INTEGER);
CREATE TABLE works (id INTEGER PRIMARY KEY, title TEXT, title_tr TEXT, author TEXT, author_tr TEXT, author_id INTEGER, dynasty TEXT,
  dynasty_tr TEXT, foreword TEXT, foreword_tr TEXT, baidu_wiki TEXT, kind TEXT, kind_cn TEXT, kind_cn_tr TEXT, content TEXT,
  content_tr TEXT, intro TEXT, intro_tr TEXT, layout TEXT, annotation TEXT, annotation_tr TEXT, translation TEXT,
  translation_tr TEXT, appreciation TEXT, appreciation_tr TEXT, master_comment TEXT, master_comment_tr TEXT,
  highlighted_at TEXT, show_order INTEGER, posts_count INTEGER, author_remote_id TEXT, remote_id TEXT);
CREATE TABLE quotes (id INTEGER PRIMARY KEY, quote TEXT, quote_tr TEXT, author TEXT, author_tr TEXT, author_id INTEGER,
  work_id INTEGER, work_title TEXT, work_title_tr TEXT, dynasty TEXT, dynasty_tr TEXT, wygtfs_error INTEGER DEFAULT 0, updated_at TEXT);
CREATE TABLE collection_kinds (id INTEGER PRIMARY KEY, show_order INTEGER, name TEXT, name_tr TEXT);
CREATE TABLE collections (id INTEGER PRIMARY KEY, show_order INTEGER, works_count INTEGER, name TEXT, abbr TEXT, "desc" TEXT,
  short_desc TEXT, cover TEXT, link TEXT, kind_id INTEGER, kind TEXT, name_tr TEXT, abbr_tr TEXT, desc_tr TEXT, short_desc_tr TEXT, kind_tr TEXT);
CREATE TABLE collection_works (id INTEGER PRIMARY KEY, show_order INTEGER, work_id INTEGER, work_title TEXT, work_full_title TEXT,
  work_author TEXT, work_dynasty TEXT, work_content TEXT, collection_id INTEGER, collection TEXT, work_kind TEXT);
CREATE TABLE collection_quotes (quote_id INTEGER, quote TEXT, quote_tr TEXT, quote_author TEXT, quote_author_tr TEXT,
  quote_work TEXT, quote_work_tr TEXT, quote_work_id INTEGER, collection_id INTEGER, collection_kind_id INTEGER, show_order INTEGER);

INSERT INTO dynasties VALUES
 (1, '先秦', '先秦时期，诗经、楚辞之世。', -2070, -221, '先秦', '先秦時期，詩經、楚辭之世。'),
 (2, '唐', '唐代，诗歌的鼎盛时期。', 618, 907, '唐', '唐代，詩歌的鼎盛時期。'),
 (3, '宋', '宋代，词的鼎盛时期。', 960, 1279, '宋', '宋代，詞的鼎盛時期。');

INSERT INTO authors VALUES
 (10041, '李白', '李白，字太白，号青莲居士，唐代诗人。', 2, '唐', '701', '762', '2018-01-01', 900, 'a1', 'https://baike.baidu.com/item/李白', 2, 0, 0, 0, 0),
 (2, '孟浩然', '孟浩然，唐代山水田园诗人。', 1, '唐', '689', '740', '2018-01-01', 500, 'a2', '', 1, 0, 0, 0, 0),
 (3, '王之涣', '王之涣，字季凌，唐代诗人。', 1, '唐', '688', '742', '2018-01-01', 400, 'a3', '', 1, 0, 0, 0, 0),
 (10001, '苏轼', '苏轼，字子瞻，号东坡居士，宋代文学家。', 1, '宋', '1037', '1101', '2018-01-01', 800, 'a4', '', 0, 1, 0, 0, 0),
 (5, '李清照', '李清照，号易安居士，宋代词人。', 1, '宋', '1084', '1155', '2018-01-01', 700, 'a5', '', 0, 1, 0, 0, 0),
 (6, '佚名', '无名氏。', 1, '先秦', '', '', '2018-01-01', 300, 'a6', '', 1, 0, 0, 0, 0),
 (7, '杜牧', '杜牧，字牧之，唐代诗人。', 1, '唐', '803', '852', '2018-01-01', 600, 'a7', '', 1, 0, 0, 0, 0);

INSERT INTO works (id, title, title_tr, author, author_tr, author_id, dynasty, dynasty_tr, kind, kind_cn, kind_cn_tr, content, content_tr,
  intro, intro_tr, layout, annotation, translation, appreciation, highlighted_at, show_order, posts_count, author_remote_id, remote_id) VALUES
 (1, '静夜思', '靜夜思', '李白', '李白', 10041, '唐', '唐', 'shi', '诗', '詩', '床前明月光，疑是地上霜。
举头望明月，低头思故乡。', '床前明月光，疑是地上霜。
舉頭望明月，低頭思故鄉。', '客中思乡之作。', '客中思鄉之作。', 'center', '疑：好像。', '明亮的月光洒在床前，好像地上泛起一层霜。', '短短四句，写尽游子思乡之情。', '2018-05-01', 1, 12, 'a1', 'w1'),
 (2, '春晓', '春曉', '孟浩然', '孟浩然', 2, '唐', '唐', 'shi', '诗', '詩', '春眠不觉晓，处处闻啼鸟。
夜来风雨声，花落知多少。', '春眠不覺曉，處處聞啼鳥。
夜來風雨聲，花落知多少。', '写春日早晨的景象。', '寫春日早晨的景象。', 'center', '晓：天亮。', '春夜酣睡，不觉天已大亮。', '语浅情深。', '2018-04-01', 2, 8, 'a2', 'w2'),
 (3, '登鹳雀楼', '登鸛雀樓', '王之涣', '王之渙', 3, '唐', '唐', 'shi', '诗', '詩', '白日依山尽，黄河入海流。
欲穷千里目，更上一层楼。', '白日依山盡，黃河入海流。
欲窮千里目，更上一層樓。', '登高望远之作。', '登高望遠之作。', 'center', '穷：尽。', '夕阳依傍着山峦慢慢沉没。', '寓理于景。', '2018-03-01', 3, 6, 'a3', 'w3'),
 (4, '水调歌头·明月几时有', '水調歌頭·明月幾時有', '苏轼', '蘇軾', 10001, '宋', '宋', 'ci', '词', '詞', '明月几时有？把酒问青天。不知天上宫阙，今夕是何年。我欲乘风归去，又恐琼楼玉宇，高处不胜寒。起舞弄清影，何似在人间。
转朱阁，低绮户，照无眠。不应有恨，何事长向别时圆？人有悲欢离合，月有阴晴圆缺，此事古难全。但愿人长久，千里共婵娟。', '明月幾時有？把酒問青天。不知天上宮闕，今夕是何年。我欲乘風歸去，又恐瓊樓玉宇，高處不勝寒。起舞弄清影，何似在人間。
轉朱閣，低綺戶，照無眠。不應有恨，何事長向別時圓？人有悲歡離合，月有陰晴圓缺，此事古難全。但願人長久，千里共嬋娟。', '中秋望月怀人之作。', '中秋望月懷人之作。', 'indent', '婵娟：指月亮。', '明月从什么时候开始有的？', '想象奇特，旷达超然。', '2018-09-01', 4, 20, 'a4', 'w4'),
 (5, '望庐山瀑布', '望廬山瀑布', '李白', '李白', 10041, '唐', '唐', 'shi', '诗', '詩', '日照香炉生紫烟，遥看瀑布挂前川。
飞流直下三千尺，疑是银河落九天。', '日照香爐生紫煙，遙看瀑布掛前川。
飛流直下三千尺，疑是銀河落九天。', '游庐山所作。', '遊廬山所作。', 'center', '香炉：香炉峰。', '太阳照耀香炉峰生出袅袅紫烟。', '气势雄奇。', '2018-02-01', 5, 10, 'a1', 'w5'),
 (6, '如梦令·常记溪亭日暮', '如夢令·常記溪亭日暮', '李清照', '李清照', 5, '宋', '宋', 'ci', '词', '詞', '常记溪亭日暮，沉醉不知归路。兴尽晚回舟，误入藕花深处。争渡，争渡，惊起一滩鸥鹭。', '常記溪亭日暮，沉醉不知歸路。興盡晚回舟，誤入藕花深處。爭渡，爭渡，驚起一灘鷗鷺。', '追忆少女时代的游玩。', '追憶少女時代的遊玩。', 'indent', '藕花：荷花。', '常常记起在溪边亭中游玩到日暮。', '清新自然。', '2018-06-01', 6, 5, 'a5', 'w6'),
 (7, '关雎', '關雎', '佚名', '佚名', 6, '先秦', '先秦', 'shi', '诗', '詩', '关关雎鸠，在河之洲。窈窕淑女，君子好逑。', '關關雎鳩，在河之洲。窈窕淑女，君子好逑。', '诗经首篇。', '詩經首篇。', 'center', '雎鸠：水鸟名。', '关关和鸣的雎鸠，相伴在河中的小洲。', '比兴起首。', '2018-01-01', 7, 3, 'a6', 'w7'),
 (8, '清明', '清明', '杜牧', '杜牧', 7, '唐', '唐', 'shi', '诗', '詩', '清明时节雨纷纷，路上行人欲断魂。
借问酒家何处有？牧童遥指杏花村。', '清明時節雨紛紛，路上行人欲斷魂。
借問酒家何處有？牧童遙指杏花村。', '清明节即景。', '清明節即景。', 'center', '欲断魂：形容伤感。', '清明时节细雨纷纷飘洒。', '情景交融。', '2018-04-05', 8, 7, 'a7', 'w8');

INSERT INTO quotes VALUES
 (1, '举头望明月，低头思故乡。', '舉頭望明月，低頭思故鄉。', '李白', '李白', 10041, 1, '静夜思', '靜夜思', '唐', '唐', 0, '2018-01-01'),
 (2, '夜来风雨声，花落知多少。', '夜來風雨聲，花落知多少。', '孟浩然', '孟浩然', 2, 2, '春晓', '春曉', '唐', '唐', 0, '2018-01-01'),
 (3, '欲穷千里目，更上一层楼。', '欲窮千里目，更上一層樓。', '王之涣', '王之渙', 3, 3, '登鹳雀楼', '登鸛雀樓', '唐', '唐', 0, '2018-01-01'),
 (4, '但愿人长久，千里共婵娟。', '但願人長久，千里共嬋娟。', '苏轼', '蘇軾', 10001, 4, '水调歌头·明月几时有', '水調歌頭·明月幾時有', '宋', '宋', 0, '2018-01-01'),
 (5, '人有悲欢离合，月有阴晴圆缺，此事古难全。', '人有悲歡離合，月有陰晴圓缺，此事古難全。', '苏轼', '蘇軾', 10001, 4, '水调歌头·明月几时有', '水調歌頭·明月幾時有', '宋', '宋', 0, '2018-01-01'),
 (6, '飞流直下三千尺，疑是银河落九天。', '飛流直下三千尺，疑是銀河落九天。', '李白', '李白', 10041, 5, '望庐山瀑布', '望廬山瀑布', '唐', '唐', 0, '2018-01-01'),
 (7, '兴尽晚回舟，误入藕花深处。', '興盡晚回舟，誤入藕花深處。', '李清照', '李清照', 5, 6, '如梦令·常记溪亭日暮', '如夢令·常記溪亭日暮', '宋', '宋', 0, '2018-01-01'),
 (8, '窈窕淑女，君子好逑。', '窈窕淑女，君子好逑。', '佚名', '佚名', 6, 7, '关雎', '關雎', '先秦', '先秦', 0, '2018-01-01'),
 (9, '清明时节雨纷纷，路上行人欲断魂。', '清明時節雨紛紛，路上行人欲斷魂。', '杜牧', '杜牧', 7, 8, '清明', '清明', '唐', '唐', 1, '2018-01-01');

INSERT INTO collection_kinds VALUES (1, 1, '诗词选集', '詩詞選集'), (4, 2, '节日', '節日');

INSERT INTO collections VALUES
 (1, 1, 4, '唐诗选', '唐诗', '唐代名篇选。', '唐代名篇', '', '', 1, '诗词选集', '唐詩選', '唐詩', '唐代名篇選。', '唐代名篇', '詩詞選集'),
 (2, 2, 2, '宋词选', '宋词', '宋代名篇选。', '宋代名篇', '', '', 1, '诗词选集', '宋詞選', '宋詞', '宋代名篇選。', '宋代名篇', '詩詞選集'),
 (6, 1, 2, '节日诗词', '节日', '写节日的诗词。', '节日诗词', '', '', 4, '节日', '節日詩詞', '節日', '寫節日的詩詞。', '節日詩詞', '節日'),
 (16, 2, 1, '春节诗词', '春节', '写新春的诗词。', '春节诗词', '', '', 4, '节日', '春節詩詞', '春節', '寫新春的詩詞。', '春節詩詞', '節日');

INSERT INTO collection_works VALUES
 (1, 1, 1, '静夜思', '静夜思', '李白', '唐', '床前明月光，疑是地上霜。', 1, '唐诗选', '诗'),
 (2, 2, 2, '春晓', '春晓', '孟浩然', '唐', '春眠不觉晓，处处闻啼鸟。', 1, '唐诗选', '诗'),
 (3, 3, 3, '登鹳雀楼', '登鹳雀楼', '王之涣', '唐', '白日依山尽，黄河入海流。', 1, '唐诗选', '诗'),
 (4, 4, 5, '望庐山瀑布', '望庐山瀑布', '李白', '唐', '日照香炉生紫烟，遥看瀑布挂前川。', 1, '唐诗选', '诗'),
 (5, 1, 4, '水调歌头·明月几时有', '水调歌头·明月几时有', '苏轼', '宋', '明月几时有？把酒问青天。', 2, '宋词选', '词'),
 (6, 2, 6, '如梦令·常记溪亭日暮', '如梦令·常记溪亭日暮', '李清照', '宋', '常记溪亭日暮，沉醉不知归路。', 2, '宋词选', '词'),
 (7, 1, 8, '清明', '清明', '杜牧', '唐', '清明时节雨纷纷，路上行人欲断魂。', 6, '节日诗词', '诗'),
 (8, 2, 4, '水调歌头·明月几时有', '水调歌头·明月几时有', '苏轼', '宋', '明月几时有？把酒问青天。', 6, '节日诗词', '词'),
 (9, 1, 2, '春晓', '春晓', '孟浩然', '唐', '春眠不觉晓，处处闻啼鸟。', 16, '春节诗词', '诗');

INSERT INTO collection_quotes VALUES
 (1, '举头望明月，低头思故乡。', '舉頭望明月，低頭思故鄉。', '李白', '李白', '静夜思', '靜夜思', 1, 1, 1, 1),
 (3, '欲穷千里目，更上一层楼。', '欲窮千里目，更上一層樓。', '王之涣', '王之渙', '登鹳雀楼', '登鸛雀樓', 3, 1, 1, 2),
 (4, '但愿人长久，千里共婵娟。', '但願人長久，千里共嬋娟。', '苏轼', '蘇軾', '水调歌头·明月几时有', '水調歌頭·明月幾時有', 4, 2, 1, 1),
 (9, '清明时节雨纷纷，路上行人欲断魂。', '清明時節雨紛紛，路上行人欲斷魂。', '杜牧', '杜牧', '清明', '清明', 8, 6, 4, 1);
