#!/usr/bin/env python3
# Pins every resource that src/main/res defines to the id the committed R.java gives it, so that
# aapt's resource table and the compiled R class agree. Writes values/public.xml and values/ids.xml
# into a generated resource folder that aapt reads beside src/main/res.
# Usage: public_xml.py PROJECT_DIR OUT_RES_DIR
import os, re, sys
import xml.etree.ElementTree as ET

project, out = sys.argv[1], sys.argv[2]
res = os.path.join(project, 'src/main/res')

# type -> name -> id, as R.java has them
ids, kind = {}, None
for line in open(os.path.join(project, 'src/main/java/tv/aio/android/client/R.java'), encoding='utf-8'):
	m = re.match(r'\s*public static final class (\w+)', line)
	if m:
		kind = m.group(1)
		continue
	m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
	if m and kind != 'styleable':
		ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))

defined = {}	# (type, R name) -> name as written in the resources
def define(kind, name):
	defined[(kind, name.replace('.', '_'))] = name

ARRAYS = ('string-array', 'integer-array', 'array')
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
	path = os.path.join(res, folder)
	kind = folder.split('-')[0]
	for file in sorted(os.listdir(path)):
		full = os.path.join(path, file)
		if file.endswith('.xml'):
			text = open(full, encoding='utf-8').read()
			for name in re.findall(r'@\+id/(\w+)', text):
				define('id', name)
		if kind != 'values':
			define(kind, file.split('.')[0])
			continue
		for element in ET.parse(full).getroot():
			tag, name = element.tag, element.get('name')
			if tag == 'declare-styleable':
				for attr in element.findall('attr'):
					if not attr.get('name').startswith('android:'):
						define('attr', attr.get('name'))
			elif tag == 'item':
				define(element.get('type'), name)
			elif tag in ARRAYS:
				define('array', name)
			elif name:
				define(tag, name)

os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values/public.xml'), 'w', encoding='utf-8') as public:
	public.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (kind, key), name in sorted(defined.items()):
		if key in ids.get(kind, {}):
			public.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[kind][key]))
	public.write('</resources>\n')
with open(os.path.join(out, 'values/ids.xml'), 'w', encoding='utf-8') as out_ids:
	out_ids.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for (kind, key), name in sorted(defined.items()):
		if kind == 'id':
			out_ids.write('\t<item type="id" name="%s"/>\n' % name)
	out_ids.write('</resources>\n')
