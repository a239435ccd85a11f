#!/usr/bin/env python3
"""Writes res/values/public.xml and res/values/ids.xml from the hand-written R.java.

public.xml pins every resource that res/ defines to the id that R.java gives it (and only those);
ids.xml declares the layout-only @+id names that R.java holds, so that they can be public.
Run it after adding or removing a resource: python3 .ci/public-ids.py
"""
import os, re, glob

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
rids = {}
kind = None
for line in open(os.path.join(top, 'src/main/java/com/zalreza/R.java'), encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+)=(0x7f[0-9a-f]{6})', line)
    if m and kind != 'styleable':
        rids[(kind, m.group(1))] = m.group(2)

defined = set()
layout_ids = set()
for path in glob.glob(os.path.join(res, '*', '*')):
    folder = os.path.basename(os.path.dirname(path)).split('-')[0]
    name = os.path.basename(path).split('.')[0]
    text = open(path, encoding='utf-8', errors='replace').read()
    if folder == 'values':
        if name in ('public', 'ids'):
            continue
        for tag, nm in re.findall(r'<(string|color|dimen|style|attr|drawable|string-array|integer-array|bool|integer)\s+name="([^"]+)"', text):
            tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
            defined.add((tag, nm.replace('.', '_')))
        for t, nm in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            defined.add((t, nm))
    else:
        defined.add((folder, name))
        layout_ids.update(re.findall(r'@\+id/(\w+)', text))

ids = sorted(n for n in layout_ids if ('id', n) in rids)
defined.update(('id', n) for n in ids)
with open(os.path.join(res, 'values/ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
    f.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n), v in sorted(rids.items(), key=lambda kv: kv[1]):
        if (t, n) in defined:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, v))
    f.write('</resources>\n')
